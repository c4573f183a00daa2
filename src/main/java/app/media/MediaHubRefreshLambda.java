/*
 * Coroutine body that refreshes the bound MediaHubService's media catalog and then updates its
 * notification, in that order, so the notification reflects the refreshed catalog.
 */
package app.media;

import com.selmelin.remote.hub.MediaHubService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class MediaHubRefreshLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MediaHubService service;

    public MediaHubRefreshLambda(MediaHubService service, Continuation continuation) {
        super(2, continuation);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MediaHubRefreshLambda(service, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        MediaHubRefreshLambda lambda = (MediaHubRefreshLambda) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MediaHubService service = this.service;
        MediaHubService.refreshCatalog(service);
        MediaHubService.updateNotification(service);
        return Unit.INSTANCE;
    }
}
