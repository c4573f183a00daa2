package app.tv.remote;

import app.compat.Logger;
import app.utils.MediaHubUtils;
import java.net.HttpURLConnection;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;

/**
 * Coroutine body that asks the paired TV to uninstall one plugin. Every path, including errors,
 * returns a value wrapped in k1.e_2.
 */
public final class UninstallPluginRequest extends r1.i_2 implements y1.p_2 {
   public final RemoteTvClient owner;
   public final String pluginId;

   public UninstallPluginRequest(RemoteTvClient client, String pluginId, p1.e_2 completion) {
      super(2, completion);
      this.owner = client;
      this.pluginId = pluginId;
   }

   @Override
   public final p1.e_2 create(Object value, p1.e_2 completion) {
      return new UninstallPluginRequest(this.owner, this.pluginId, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((UninstallPluginRequest)this.create((CoroutineScope)scope, (p1.e_2)completion)).invokeSuspend(k1.i_2.a);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      q1.a_2 suspended = q1.a_2.COROUTINE_SUSPENDED;
      w1.d_2.G0(result);
      RemoteTvClient client = this.owner;
      String ip = client.authStore.getPairedTvIp();
      // The IP is checked before the token, so an unconfigured device reports the IP message.
      // Neither failure opens a connection.
      if (ip == null) {
         k1.d_2 failure = Logger.failure("TV IP not configured");
         return new k1.e_2(failure);
      }
      int port = client.authStore.getPairedTvPort();
      if (client.authStore.getAuthToken() == null) {
         k1.d_2 failure = Logger.failure("Device not paired");
         return new k1.e_2(failure);
      }
      Object outcome;
      try {
         int none = RemoteTvClient.NONE;
         HttpURLConnection connection = client.openAuthorizedConnection(MediaHubUtils.buildServerUrl(ip, port, "/api/plugins/uninstall"), "POST", 3000);
         connection.setRequestProperty("Content-Type", "application/json");
         String body = new JSONObject().put("id", F1.n_2.u1(this.pluginId).toString()).toString();
         w1.d_2.q(body, "toString(...)");
         // The JSON body is sent through writeEncryptedBody, not written in plain form.
         client.writeEncryptedBody(connection, body);
         // Only status 200 counts as success; any other status yields false rather than a failure.
         outcome = connection.getResponseCode() == 200;
      } catch (Exception e) {
         // Exceptions are not rethrown; the value built from them is returned in their place.
         outcome = w1.d_2.I(e);
      }
      return new k1.e_2(outcome);
   }
}
