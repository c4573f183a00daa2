/*
 * Coroutine body that writes one download-progress snapshot into a progress bar and two text
 * views. The values are captured at construction. create copies them into a fresh instance bound
 * to a new continuation, and invoke runs create and then invokeSuspend once. invokeSuspend never
 * suspends and returns Unit. Because it touches views, it has to be dispatched on the Android UI
 * thread.
 */
package app.remote.ui;

import android.widget.ProgressBar;
import android.widget.TextView;


import java.util.Arrays;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class DownloadProgressUpdate extends SuspendLambda implements Function2<Object, Object, Object> {

    // progress        : Int       — negative = indeterminate, otherwise the percentage shown
    // progressBar     : ProgressBar
    // percentView     : TextView  — shows "N%"
    // downloadedBytes : Long      — bytes downloaded so far
    // totalBytes      : Long      — total size in bytes
    // sizeView        : TextView  — shows the downloaded (and total) size in MB

    public final int progress;
    public final ProgressBar progressBar;
    public final TextView percentView;
    public final long downloadedBytes;
    public final long totalBytes;
    public final TextView sizeView;

    /**
     * The arity of 2 matches Function2: a coroutine scope and a continuation.
     */
    public DownloadProgressUpdate(int i, ProgressBar progressBar, TextView textView, long downloadedBytes, long totalBytes, TextView textView2, Continuation continuation) {
        super(2, continuation);
        this.progress = i;
        this.progressBar = progressBar;
        this.percentView = textView;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.sizeView = textView2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // All six captured values are copied, so every run shows the same snapshot no matter how
        // often it is started.
        return new DownloadProgressUpdate(this.progress, this.progressBar, this.percentView, this.downloadedBytes, this.totalBytes, this.sizeView, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast; none of its values are read.
        DownloadProgressUpdate downloadProgressUpdate = (DownloadProgressUpdate) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        downloadProgressUpdate.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the resume value carries an exception, it is rethrown here, before any view is
        // changed.
        ResultKt.throwOnFailure(obj);
        // Example for the determinate case: progress 42, 5,242,880 bytes downloaded and 10,485,760
        // total gives "42%" and "Downloading: 5.0 / 10.0 MB".
        if (this.progress >= 0) {
            this.progressBar.setIndeterminate(false);
            this.progressBar.setProgress(this.progress);
            this.percentView.setText(this.progress + "%");
            // 1,048,576 is 1024 × 1024, the number of bytes in a megabyte. String.format uses the
            // default locale, so the decimal separator may be a comma.
            double d = 1048576.0d;
            this.sizeView.setText("Downloading: " + String.format("%.1f", Arrays.copyOf(new Object[]{new Double(this.downloadedBytes / d)}, 1)) + " / " + String.format("%.1f", Arrays.copyOf(new Object[]{new Double(this.totalBytes / d)}, 1)) + " MB");
        } else {
            // A negative progress makes the bar indeterminate and leaves the percent text
            // unchanged. Only the downloaded size is shown; for example, 3,145,728 bytes gives
            // "Downloading: 3.0 MB...".
            this.progressBar.setIndeterminate(true);
            this.sizeView.setText("Downloading: " + String.format("%.1f", Arrays.copyOf(new Object[]{new Double(this.downloadedBytes / 1048576.0d)}, 1)) + " MB...");
        }
        return Unit.INSTANCE;
    }
}
