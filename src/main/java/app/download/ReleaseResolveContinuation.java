/*
 * Continuation object for the suspending GitHubApkResolver2.resolveApk: on resume it stores the
 * delivered value in result and calls resolveApk again with itself.
 */
package app.download;




import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ReleaseResolveContinuation extends ContinuationImpl {

    public int label;

    public Object result;

    public final GitHubApkResolver2 this$0;

    public ReleaseResolveContinuation(GitHubApkResolver2 gitHubApkResolver, Continuation continuation) {
        super(continuation);
        this.this$0 = gitHubApkResolver;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag the label before re-entering resolveApk()
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.this$0.resolveApk(null, null, this);
        // A suspension marker is passed through unchanged; any finished outcome is wrapped by
        // Results.box before returning.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : app.compat.Results.box(outcome);
    }
}
