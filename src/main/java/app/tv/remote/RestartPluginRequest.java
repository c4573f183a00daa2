/*
 * Coroutine body that asks the paired TV to restart one plugin. It reads the TV address and the
 * auth token from the client's AuthStore and returns a failure, without sending anything, when
 * either is missing. Otherwise it POSTs {"id": trimmed pluginId} as an encrypted body to
 * /api/plugins/restart. The result is true for HTTP 200, false for any other status, and a failure
 * wrapping any exception thrown while building or sending the request. It runs to completion in
 * one invokeSuspend call, since nothing in the body suspends.
 */
package app.tv.remote;

import app.compat.Logger;
import app.utils.MediaHubUtils;
import com.selmelin.remote.storage.AuthStore;

import java.net.HttpURLConnection;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class RestartPluginRequest extends SuspendLambda implements Function2<Object, Object, Object> {

    public final TvApiClient repository;

    public final String pluginId;

    public RestartPluginRequest(TvApiClient repository, String pluginId, Continuation continuation) {

        super(2, continuation);
        this.repository = repository;
        this.pluginId = pluginId;

    }

    /**
     * create copies repository and pluginId into a fresh instance tied to the given continuation.
     * The receiver scope is not kept.
     */
    @Override
    public final Continuation create(Object receiver, Continuation continuation) {

        String id = this.pluginId;

        RestartPluginRequest request = new RestartPluginRequest(
                repository,
                id,
                continuation
        );

        return request;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {

        // invoke builds a fresh instance and runs its body at once with Unit, returning the boxed
        // result directly.
        Object create = create((CoroutineScope) receiver, (Continuation) continuation);

        return ((RestartPluginRequest) create).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {

        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        // Rethrows if this lambda was started with a failure value instead of Unit.
        ResultKt.throwOnFailure(value);

        TvApiClient client = this.repository;

        AuthStore store = client.getAuthStore();

        String tvIp = store.getPairedTvIp();

        if (tvIp == null) {

            String string = "TV IP not configured";

            Object failure = Logger.failure(string);

            return Results.box(
                    failure
            );
        }

        int tvPort = client.getAuthStore().getPairedTvPort();

        String token = client.getAuthStore().getAuthToken();

        // The port is read without any check. Only the IP and the token decide whether a request
        // is attempted.
        if (token == null) {

            String string = "Device not paired";

            Object failure = Logger.failure(string);

            return Results.box(
                    failure
            );
        }

        Object outcome;

        try {
            int stability = TvApiClient.NONE;

            java.net.URL url = MediaHubUtils.buildServerUrl(tvIp, tvPort, "/api/plugins/restart");

            HttpURLConnection openAuthorizedConnection = client.openAuthorizedConnection(url, "POST", 6000);

            openAuthorizedConnection.setRequestProperty("Content-Type", "application/json");

            JSONObject key = new JSONObject();

            // Trimming means " media " and "media" send the same id.
            key.put("id", StringsKt.trim(pluginId).toString());

            String jsonBody = key.toString();

            Intrinsics.checkNotNullExpressionValue(
                    jsonBody,
                    "toString(...)"
            );

            client.writeEncryptedBody(openAuthorizedConnection, jsonBody);

            int responseCode = openAuthorizedConnection.getResponseCode();

            // A TV that answers 401 or 500 yields false, not a failure. Only exceptions become
            // failures.
            outcome = responseCode == HttpURLConnection.HTTP_OK;

        } catch (Exception e) {

            outcome = ResultKt.createFailure(e);
        }

        Result wrapped = (Result) Results.box(outcome);

        return wrapped;
    }
}
