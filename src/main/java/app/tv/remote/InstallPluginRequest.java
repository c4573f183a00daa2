/*
 * Sends the paired TV an authorized POST asking it to install a plugin from a URL, using the IP,
 * port and token stored in the owner's AuthStore. A 200 reply is parsed into an
 * InstallPluginResponse. Any other status, or any thrown exception, becomes a boxed failure. The
 * IP and token checks run first and return before a connection is made.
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

/** Suspend block that asks the paired TV to install a plugin from a URL. */
public final class InstallPluginRequest extends SuspendLambda implements Function2<Object, Object, Object> {

    /** Client whose connection helpers and stored pairing are used. */
    public final TvApiClient owner;

    /** URL of the plugin to install; trimmed before sending. */
    public final String pluginUrl;

    public InstallPluginRequest(TvApiClient owner, String pluginUrl, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.pluginUrl = pluginUrl;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new InstallPluginRequest(this.owner, this.pluginUrl, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs on a fresh copy straight away. Nothing in invokeSuspend suspends, so the boxed
        // value is the call's final result.
        return ((InstallPluginRequest)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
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
            if (authStore.getAuthToken() == null) {
                Object authTokenError = Logger.failure("Device not paired");
                return Results.box(authTokenError);
            } else {
                Object value;
                try {
                    int stable = TvApiClient.NONE;
                    java.net.URL urlString = MediaHubUtils.buildServerUrl(ip, tvPort, "/api/plugins/install");
                    HttpURLConnection con = this.owner.openAuthorizedConnection(urlString, "POST", 8000);
                    // The header is set before the body is written because HttpURLConnection
                    // rejects new request properties once the connection is open.
                    con.setRequestProperty("Content-Type", "application/json");
                    // Only surrounding whitespace is stripped, so "  abc  " is sent as
                    // {"url":"abc"}.
                    String jsonObject = new JSONObject().put("url", StringsKt.trim(this.pluginUrl).toString()).toString();
                    this.owner.writeEncryptedBody(con, jsonObject);
                    int statusCode = con.getResponseCode();
                    if (statusCode == 200) {
                        String body = this.owner.readResponseBody(con);
                        JSONObject jsonResp;
                        try {
                            jsonResp = new JSONObject(body);
                        } catch (Exception parseError) {
                            // A 200 reply whose body is not JSON still counts as success, because
                            // the empty object makes every field below take its default.
                            jsonResp = new JSONObject();
                        }

                        // The defaults are success true, requiresCompanionInstall false and an
                        // empty companionName, so a bare {} reply reads as installed with no
                        // companion step.
                        boolean success = jsonResp.optBoolean("success", true);
                        boolean requiresCompanionInstall = jsonResp.optBoolean("requiresCompanionInstall", false);
                        String companionName = jsonResp.optString("companionName", "");
                        value = new InstallPluginResponse(success, requiresCompanionInstall, companionName);
                    } else {
                        // The error body's error field becomes the failure message. If that field
                        // is missing or the body is not JSON, the message is HTTP and the code.
                        // For example, a 500 with {"error":"bad url"} fails with bad url, while a
                        // 500 with plain text fails with HTTP 500.
                        String errBody = this.owner.readResponseBody(con);

                        String message;
                        try {
                            message = (new JSONObject(errBody)).optString("error", "HTTP " + statusCode);
                        } catch (Exception parseError) {
                            message = "HTTP " + statusCode;
                        }

                        value = ResultKt.createFailure(new Exception(message));
                    }
                } catch (Exception e) {
                    // This also catches connection errors, write errors and a failing read of
                    // either body.
                    value = ResultKt.createFailure(e);
                }
                return Results.box(value);
            }
        }
    }
}
