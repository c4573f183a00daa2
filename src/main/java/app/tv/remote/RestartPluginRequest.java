package app.tv.remote;

import app.compat.Logger;
import app.utils.MediaHubUtils;
import com.selmelin.remote.storage.AuthStore;

import java.net.HttpURLConnection;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/**
 * POSTs the plugin id to /api/plugins/restart on the paired TV. The result is true only for HTTP
 * 200, and errors are returned, not thrown.
 */
public final class RestartPluginRequest extends r1.i_2 implements y1.p_2 {

    public final TvApiClient repository;

    public final String pluginId;

    public RestartPluginRequest(TvApiClient repository, String pluginId, p1.e_2 continuation) {

        super(2, continuation);
        this.repository = repository;
        this.pluginId = pluginId;

    }

    @Override
    public final p1.e_2 create(Object receiver, p1.e_2 continuation) {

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

        Object create = create((CoroutineScope) receiver, (p1.e_2) continuation);

        // Unlike the sorted-list jobs, invoke here returns what invokeSuspend produced.
        return ((RestartPluginRequest) create).invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {

        q1.a_2 suspended = q1.a_2.COROUTINE_SUSPENDED;

        w1.d_2.G0(value);

        TvApiClient client = this.repository;

        AuthStore store = client.authStore;

        String tvIp = store.getPairedTvIp();

        // A missing IP and a missing token both end the request before any connection, each
        // returned as a failure with its own message.
        if (tvIp == null) {

            String string = "TV IP not configured";

            k1.d_2 failure = Logger.failure(string);

            return new k1.e_2(
                    failure
            );
        }

        int tvPort = client.authStore.getPairedTvPort();

        String token = client.authStore.getAuthToken();

        if (token == null) {

            String string = "Device not paired";

            k1.d_2 failure = Logger.failure(string);

            return new k1.e_2(
                    failure
            );
        }

        Object outcome;

        try {
            int stability = TvApiClient.stability;

            String url = MediaHubUtils.buildServerUrl(tvIp, tvPort, "/api/plugins/restart");

            HttpURLConnection openAuthorizedConnection = client.openAuthorizedConnection(url, "POST", 6000);

            // Headers must be set before the body is written, because HttpURLConnection rejects
            // request properties once connected.
            openAuthorizedConnection.setRequestProperty("Content-Type", "application/json");

            JSONObject key = new JSONObject();

            // The body is {"id": ...} built from pluginId, and it goes through writeEncryptedBody.
            key.put("id", F1.n_2.u1(pluginId).toString());

            String jsonBody = key.toString();

            w1.d_2.q(
                    jsonBody,
                    "toString(...)"
            );

            client.writeEncryptedBody(openAuthorizedConnection, jsonBody);

            int responseCode = openAuthorizedConnection.getResponseCode();

            // Any other status, including other 2xx codes, yields false rather than a failure.
            outcome = responseCode == HttpURLConnection.HTTP_OK;

        } catch (Exception e) {

            // Exceptions from connecting, writing or reading the status become the returned result
            // instead of propagating.
            outcome = w1.d_2.I(e);
        }

        k1.e_2 wrapped = new k1.e_2(outcome);

        return wrapped;
    }
}
