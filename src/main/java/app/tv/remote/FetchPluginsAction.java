/*
 * Reads the paired TV's IP, port and auth token from the owner's AuthStore, sends an authorized
 * GET to /api/plugins and turns the JSON reply into RemotePluginItem objects. The boxed value is
 * either that list or a failure carrying a message or the caught exception. create and invoke
 * build a fresh instance per call and run it at once.
 */
package app.tv.remote;

import com.selmelin.remote.model.RemotePluginItem;
import com.selmelin.remote.storage.AuthStore;
import app.compat.Logger;
import app.utils.MediaHubUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/** Suspend block that fetches the plugin list from the paired TV. */
public final class FetchPluginsAction extends SuspendLambda implements Function2<Object, Object, Object> {

    /** Client whose connection helpers and stored pairing are used. */
    public final TvApiClient owner;

    public FetchPluginsAction(TvApiClient owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FetchPluginsAction(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is unused, and invokeSuspend ignores its Unit argument. The request
        // runs to the end with no suspension point, so the boxed value is the final result.
        return ((FetchPluginsAction)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String ip = this.owner.getAuthStore().getPairedTvIp();
        // A missing IP is checked before the token, so a device with neither reports the IP
        // message. Both checks return before any connection is opened.
        if (ip == null) {
            Object notConfigured = Logger.failure("TV IP not configured");
            return Results.box(notConfigured);
        } else {
            AuthStore authStore = this.owner.getAuthStore();
            int tvPort = authStore.getPairedTvPort();
            if (authStore.getAuthToken() == null) {
                Object notPaired = Logger.failure("Device not paired");
                return Results.box(notPaired);
            } else {
                Object value;
                try {
                    int stable = TvApiClient.NONE;
                    java.net.URL urlString = MediaHubUtils.buildServerUrl(ip, tvPort, "/api/plugins");
                    // The third argument is 4000 here, while install passes 8000 and toggle passes
                    // 3000.
                    HttpURLConnection connection = this.owner.openAuthorizedConnection(urlString, "GET", 4000);
                    int statusCode = connection.getResponseCode();
                    if (statusCode == 200) {
                        String body = this.owner.readResponseBody(connection);
                        JSONObject json = new JSONObject(body);
                        JSONArray pluginArray = json.optJSONArray("plugins");
                        // A reply with no plugins key, or with a plugins value that is not an
                        // array, yields an empty list rather than a failure.
                        if (pluginArray == null) {
                            pluginArray = new JSONArray();
                        }

                        ArrayList<Object> plugins = new ArrayList<>();
                        value = plugins;
                        int i = 0;
                        int count = pluginArray.length();

                        while (i < count) {
                            JSONObject obj = pluginArray.optJSONObject(i);
                            // Entries that are not objects are skipped, so an array of three items
                            // where one is a string gives a list of two.
                            if (obj != null) {
                                plugins.add(RemotePluginItem.Companion.fromJson(obj));
                            }

                            ++i;
                        }
                    } else {
                        // Any status other than 200 becomes a failure with the message HTTP and
                        // the code, for example HTTP 401. The body is not read.
                        value = ResultKt.createFailure(new Exception("HTTP " + statusCode));
                    }
                } catch (Exception e) {
                    // Connection errors, body-read errors, JSON parsing errors and errors from
                    // fromJson all end here, replacing any partly filled list.
                    value = ResultKt.createFailure(e);
                }
                return Results.box(value);
            }
        }
    }
}
