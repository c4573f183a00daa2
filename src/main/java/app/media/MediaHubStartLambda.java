/*
 * Coroutine body that refreshes the service's catalog and starts a MediaHubServer unless one is
 * running, storing the new server on the service. It then updates the notification. The port and
 * auth token come from stored preferences and AuthStore, and the folder name from the
 * selected_folder_name preference. A failed start is logged, and the notification update still
 * runs.
 */
package app.media;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;


import com.selmelin.remote.RemoteApp;
import com.selmelin.remote.hub.MediaHubService;
import com.selmelin.remote.storage.AuthStore;

import common.PrefsStore;

import java.net.ServerSocket;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.UninitializedPropertyAccessException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

public final class MediaHubStartLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MediaHubService service;

    public MediaHubStartLambda(MediaHubService service, Continuation continuation) {
        super(2, continuation);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MediaHubStartLambda(service, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the body straight away; the body never suspends, so Unit is returned after it
        // finishes.
        MediaHubStartLambda lambda = (MediaHubStartLambda) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MediaHubService service = this.service;
        MediaHubService.refreshCatalog(service);
        MediaHubServer server = service.server;
        // Start the server only if it is not already running
        if (server == null || !server.running.get()) {
            // This covers both the first start and a restart after stop, since a stopped server
            // has running set to false.
            try {
                Application application = service.getApplication();
                RemoteApp app;
                if (application instanceof RemoteApp) {
                    app = (RemoteApp) application;
                } else {
                    app = null;
                }
                // Uses the application's AuthStore when it is a RemoteApp, otherwise a new one
                // built over this service.
                AuthStore authStore = app != null ? app.getAuthStore() : new AuthStore(service);
                PrefsStore prefsStore = service.store;
                // Throwing here lands in the catch below, so the failure is logged and no server
                // starts.
                if (prefsStore == null) {
                    throw new UninitializedPropertyAccessException("lateinit property store has not been initialized");
                }
                // Falls back to port 8766 when "server_port" is unset.
                int port = ((SharedPreferences) prefsStore.prefs).getInt("server_port", 8766);
                // Both providers are invoked per request, so a changed token or selected folder
                // takes effect without restarting the server.
                Function0 tokenProvider = authStore::getAuthToken;
                Function0 folderProvider = () -> service.getSharedPreferences("selmelin_media_hub", 0).getString("selected_folder_name", null);
                ThumbnailLoader streamResolver = new ThumbnailLoader(service, 0);
                ThumbnailLoader thumbResolver = new ThumbnailLoader(service, 1);
                MediaHubServer hubServer = new MediaHubServer(port, tokenProvider, folderProvider, streamResolver,
                        thumbResolver);
                // Attached before start, so no /proxy/stream/ request sees a null handler.
                hubServer.proxyStreamHandler = HttpRangeWriter.INSTANCE;
                hubServer.start();
                // Assigned only after start succeeds; if start throws, service.server keeps its
                // previous value.
                service.server = hubServer;
                ServerSocket socket = hubServer.serverSocket;
                Log.i("MediaHubService", "Media Hub Server running on port "
                        + (socket != null ? socket.getLocalPort() : port));
            } catch (Exception e) {
                Log.e("MediaHubService", "Failed to start MediaHubServer: " + e.getMessage(), e);
            }
        }
        MediaHubService.updateNotification(service);
        return Unit.INSTANCE;
    }
}
