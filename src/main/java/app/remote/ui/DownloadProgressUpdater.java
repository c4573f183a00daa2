/*
 * Coroutine block that writes one download progress snapshot into a progress bar and two text
 * views. It captures the percent, the byte counts and the views at construction. create copies
 * them into a fresh instance for a new continuation, and invoke runs that copy once. A
 * non-negative percent gives a determinate bar, a percent label and downloaded/total megabytes. A
 * negative percent switches the bar to indeterminate and shows only the downloaded amount. Because
 * it touches views, it must run on the main thread.
 */
package app.remote.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DownloadProgressUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long $downloadedBytes;
    /**
     * Progress in percent, passed straight to setProgress; any negative value selects the
     * indeterminate display.
     */
    public final int $percent;
    public final ProgressBar $progressBar;
    public final TextView $statusText;
    public final long $totalBytes;
    public final TextView $tvProgressPercent;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a new instance with the same captured values, so each run has its own
        // continuation.
        return new DownloadProgressUpdater(this.$percent, this.$progressBar, this.$tvProgressPercent, this.$downloadedBytes, this.$totalBytes, this.$statusText, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The block finishes without suspending, so invoke always returns Unit after one pass.
        DownloadProgressUpdater updater = (DownloadProgressUpdater) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }

    public DownloadProgressUpdater(int i, ProgressBar progressBar, TextView textView, long j, long j2, TextView textView2, Continuation continuation) {
        super(2, continuation);
        this.$percent = i;
        this.$progressBar = progressBar;
        this.$tvProgressPercent = textView;
        this.$downloadedBytes = j;
        this.$totalBytes = j2;
        this.$statusText = textView2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine resumed with a failure, before any view is touched.
        ResultKt.throwOnFailure(obj);
        if (this.$percent >= 0) {
            this.$progressBar.setIndeterminate(false);
            this.$progressBar.setProgress(this.$percent);
            this.$tvProgressPercent.setText(this.$percent + "%");
            // Bytes are divided by 1048576 (1024 * 1024) and shown with one decimal; for example,
            // 5242880 of 20971520 bytes gives "Downloading: 5.0 / 20.0 MB". The default locale is
            // used, so the decimal separator may be a comma.
            this.$statusText.setText("Downloading: " + String.format("%.1f", Arrays.copyOf(new Object[]{Boxing.boxDouble(this.$downloadedBytes / 1048576.0d)}, 1)) + " / " + String.format("%.1f", Arrays.copyOf(new Object[]{Boxing.boxDouble(this.$totalBytes / 1048576.0d)}, 1)) + " MB");
        } else {
            this.$progressBar.setIndeterminate(true);
            // Without a usable percent, the total is left out and an ellipsis is added; for
            // example, 3145728 bytes shows "Downloading: 3.0 MB...".
            this.$statusText.setText("Downloading: " + String.format("%.1f", Arrays.copyOf(new Object[]{Boxing.boxDouble(this.$downloadedBytes / 1048576.0d)}, 1)) + " MB...");
        }
        return Unit.INSTANCE;
    }
}
