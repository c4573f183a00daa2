/*
 * Coroutine body that shows one download progress update for the APK in item: it sets the progress
 * bar and writes a status line with the file name and sizes in megabytes. Each instance carries a
 * single snapshot of percent and byte counts. invoke copies it through create and runs
 * invokeSuspend at once, without suspending.
 */
package app.remote.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.ResolvedGitHubApk;
import kotlinx.coroutines.CoroutineScope;

import java.util.Arrays;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class DownloadProgressCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * A negative value marks an unknown total and switches the display to indeterminate mode.
     */
    public final int percent;
    public final ProgressBar progressBar;
    public final long downloadedBytes;
    public final long totalBytes;
    public final TextView statusView;
    public final ResolvedGitHubApk item;

    public DownloadProgressCoroutine(int i, ProgressBar progressBar, long l, long l2, TextView statusView, ResolvedGitHubApk resolvedGitHubApk, Continuation completion) {
        super(2, completion);
        this.percent = i;
        this.progressBar = progressBar;
        this.downloadedBytes = l;
        this.totalBytes = l2;
        this.statusView = statusView;
        this.item = resolvedGitHubApk;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        TextView tv = this.statusView;
        ResolvedGitHubApk item = this.item;
        return new DownloadProgressCoroutine(this.percent, this.progressBar, this.downloadedBytes, this.totalBytes, tv, item, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        DownloadProgressCoroutine coroutine = (DownloadProgressCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure result before any view is touched.
        ResultKt.throwOnFailure(obj);
        ResolvedGitHubApk it = this.item;
        TextView tv = this.statusView;
        long downloaded = this.downloadedBytes;
        ProgressBar progressBar = this.progressBar;
        int i = this.percent;
        if (i >= 0) {
            progressBar.setProgress(i);
            // Bytes are divided by 1048576 (1 MiB) and shown with one decimal in the default
            // locale: 5242880 of 10485760 bytes at 50 gives "50% (5.0 / 10.0 MB)".
            String str = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(downloaded / 1048576.0f)}, 1));
            float f4 = this.totalBytes / 1048576.0f;
            String str2 = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(f4)}, 1));
            String str3 = "\u2b07\ufe0f Downloading " + it.apkFileName + ": " + i + "% (" + str + " / " + str2 + " MB)";
            tv.setText(str3);
        } else {
            // Without a known percentage, only the downloaded amount is shown: 3670016 bytes reads
            // "(3.5 MB)...", and totalBytes is not used.
            progressBar.setIndeterminate(true);
            String str4 = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(downloaded / 1048576.0f)}, 1));
            String str5 = "\u2b07\ufe0f Downloading " + it.apkFileName + " (" + str4 + " MB)...";
            tv.setText(str5);
        }
        return Unit.INSTANCE;
    }
}
