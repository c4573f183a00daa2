/*
 * Sends one uninstall request to the paired TV. It reads the IP, port and token from the client's
 * auth store, opens an authorized POST to the uninstall path, and writes the trimmed plugin id as
 * JSON through writeEncryptedBody. A missing IP or token returns early with no network call.
 * Otherwise the result is true or false by response code, or a captured failure if anything
 * throws.
 */
package app.tv.remote;

import app.compat.Logger;
import app.utils.MediaHubUtils;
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

/**
 * Coroutine body that asks the paired TV to uninstall one plugin. Every path, including errors,
 * returns a value wrapped in Result.
 */
public final class UninstallPluginRequest extends SuspendLambda implements Function2<Object, Object, Object> {
   public final TvApiClient owner;
   public final String pluginId;

   public UninstallPluginRequest(TvApiClient client, String pluginId, Continuation completion) {
      super(2, completion);
      this.owner = client;
      this.pluginId = pluginId;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // The incoming value is ignored, and each copy starts from the top of invokeSuspend.
      return new UninstallPluginRequest(this.owner, this.pluginId, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((UninstallPluginRequest)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A resumed failure is rethrown here; the body has no suspension point after this.
      ResultKt.throwOnFailure(result);
      TvApiClient client = this.owner;
      String ip = client.getAuthStore().getPairedTvIp();
      if (ip == null) {
         Object failure = Logger.failure("TV IP not configured");
         return Results.box(failure);
      }
      int port = client.getAuthStore().getPairedTvPort();
      // The IP is checked first, so with neither stored the IP message wins.
      if (client.getAuthStore().getAuthToken() == null) {
         Object failure = Logger.failure("Device not paired");
         return Results.box(failure);
      }
      Object outcome;
      try {
         int none = TvApiClient.NONE;
         HttpURLConnection connection = client.openAuthorizedConnection(MediaHubUtils.buildServerUrl(ip, port, "/api/plugins/uninstall"), "POST", 3000);
         connection.setRequestProperty("Content-Type", "application/json");
         // For example, an id of "  abc " is sent as {"id":"abc"}.
         String body = new JSONObject().put("id", StringsKt.trim(this.pluginId).toString()).toString();
         Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
         client.writeEncryptedBody(connection, body);
         // Any status other than 200 gives false rather than a failure; exceptions from
         // connecting, writing or reading the code become failures below.
         outcome = connection.getResponseCode() == 200;
      } catch (Exception e) {
         outcome = ResultKt.createFailure(e);
      }
      return Results.box(outcome);
   }
}
