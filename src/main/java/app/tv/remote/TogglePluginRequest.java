/*
 * Asks the paired TV to enable or disable one plugin by id, through an authorized POST with a JSON
 * body, using the owner's stored IP, port and auth token. Success is judged only by the status
 * code: the boxed value is true for 200 and false for any other code. A thrown exception becomes a
 * failure.
 */
package app.tv.remote;

import com.selmelin.remote.storage.AuthStore;
import app.compat.Logger;
import app.utils.MediaHubUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/** Suspend block that enables or disables a plugin on the paired TV. */
public final class TogglePluginRequest extends SuspendLambda implements Function2<Object, Object, Object> {

    /** Client whose connection helpers and stored pairing are used. */
    public final TvApiClient owner;

    /** Id of the plugin; trimmed before sending. */
    public final String pluginId;

    /** Whether the plugin should be enabled. */
    public final boolean enabled;

    /**
     * The enabled flag comes after the continuation in this constructor, and create passes it in
     * that same position.
     */
    public TogglePluginRequest(TvApiClient owner, String pluginId, Continuation continuation, boolean enabled) {
        super(2, continuation);
        this.owner = owner;
        this.pluginId = pluginId;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new TogglePluginRequest(this.owner, this.pluginId, continuation, this.enabled);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TogglePluginRequest)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String ip = this.owner.getAuthStore().getPairedTvIp();
        if (ip == null) {
            Object notConfigured = Logger.failure("TV IP not configured");
            return Results.box(notConfigured);
        } else {
            AuthStore authStore = this.owner.getAuthStore();
            int tvPort = authStore.getPairedTvPort();
            // The IP is checked before the token, and either missing value returns a failure with
            // no network call.
            if (authStore.getAuthToken() == null) {
                Object pairingTokenError = Logger.failure("Device not paired");
                return Results.box(pairingTokenError);
            } else {
                Object value;
                try {
                    int stable = TvApiClient.NONE;
                    java.net.URL urlString = MediaHubUtils.buildServerUrl(ip, tvPort, "/api/plugins/toggle");
                    HttpURLConnection con = this.owner.openAuthorizedConnection(urlString, "POST", 3000);
                    con.setRequestProperty("Content-Type", "application/json");
                    // The id is trimmed before sending, so " p1 " with enabled true is sent as
                    // {"id":"p1","enabled":true}.
                    JSONObject json = (new JSONObject())
                            .put("id", StringsKt.trim(this.pluginId).toString())
                            .put("enabled", this.enabled);
                    String body = json.toString();
                    this.owner.writeEncryptedBody(con, body);
                    // The reply body is never read. A 403 yields a successful result holding false
                    // rather than a failure, unlike the install and list requests.
                    value = con.getResponseCode() == 200;
                } catch (Exception e) {
                    // Connection errors and write errors end here as a failure holding the
                    // exception.
                    value = ResultKt.createFailure(e);
                }
                return Results.box(value);
            }
        }
    }
}
