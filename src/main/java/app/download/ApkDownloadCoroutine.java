/*
 * Coroutine body that downloads a file over HTTPS into a temporary sibling of the destination,
 * then moves it into place and returns the file inside a Result. Input checks run first. Up to six
 * HTTPS-only redirects are then followed, and the body is streamed in 8 KB chunks with percent
 * updates sent to the progress callback. Finally the temp file is renamed or copied over the
 * destination. Expected problems come back as failure Results rather than thrown exceptions.
 */
package app.download;

import app.compat.Logger;


import kotlin.io.FilesKt;




import android.util.Log;



import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;
import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ApkDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String $url;

    public final ApkDownloader this$0;

    /**
     * Progress callback, called with the percent, the bytes read so far and the content length.
     */
    public final Function3 $onProgress;

    public final File $file;

    public ApkDownloadCoroutine(String url, File file, ApkDownloader apkDownloader, Function3 onProgress, Continuation continuation) {
        super(2, continuation);
        this.$url = url;
        this.$file = file;
        this.this$0 = apkDownloader;
        this.$onProgress = onProgress;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each create call makes a fresh instance with the same captured url, file, downloader and
        // callback, bound to the new continuation.
        return new ApkDownloadCoroutine(this.$url, this.$file, this.this$0, this.$onProgress, continuation);
    }

    @Override // app.lambda.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The body holds no suspension point, so invoking it runs the whole download at once and
        // returns the boxed result.
        return ((ApkDownloadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        HttpURLConnection connection;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            String url = this.$url;
            if (!StringsKt.startsWith(url, "https://", true)) {
                return app.compat.Results.box(ResultKt.createFailure(new SecurityException("Insecure download URL: APK downloads must strictly use HTTPS.")));
            }
            File file = this.$file;
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                String canonicalPath = file.getCanonicalPath();
                Intrinsics.checkNotNullExpressionValue(canonicalPath, "getCanonicalPath(...)");
                String parentPath = parentFile.getCanonicalPath();
                // Appending the separator makes a parent of /data/apk reject a canonical path such
                // as /data/apk2/x.apk; a file with no parent skips this check.
                if (!StringsKt.startsWith(canonicalPath, parentPath + File.separator, false)) {
                    return app.compat.Results.box(ResultKt.createFailure(new SecurityException(Logger.concat("Path traversal detected in destination file path: ", file.getPath()))));
                }
            }
            // The temp name comes from the destination name and ".tmp"; with no parent, the
            // destination itself is passed as the directory.
            File tempFile = new File(this.$file.getParentFile() == null ? this.$file : this.$file.getParentFile(), Logger.join(this.$file.getName(), ".tmp"));
            try {
                File parentFile3 = this.$file.getParentFile();
                if (parentFile3 != null) {
                    parentFile3.mkdirs();
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                connection = ApkDownloader.openConnection(this.this$0, this.$url);
                // Follow at most six redirects, each of which must stay on HTTPS
                int i = 0;
                while (true) {
                    // After six hops the last connection is not checked for a redirect; its status
                    // is read below, where a 3xx code ends in the non-2xx failure.
                    if (i >= 6) {
                        break;
                    }
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // Only these four codes count as redirects; any other code, including 303,
                    // leaves the loop with the current connection.
                    if (!CollectionsKt.listOf(new Integer[]{301, 302, 307, 308}).contains(Integer.valueOf(responseCode))) {
                        break;
                    }
                    String headerField = connection.getHeaderField("Location");
                    if (headerField == null) {
                        break;
                    }
                    if (!StringsKt.startsWith(headerField, "https://", true)) {
                        connection.disconnect();
                        return app.compat.Results.box(ResultKt.createFailure(new SecurityException("Insecure redirect: APK download cannot be redirected over cleartext HTTP.")));
                    }
                    connection.disconnect();
                    connection = ApkDownloader.openConnection(this.this$0, headerField);
                    i++;
                }
                int statusCode = connection.getResponseCode();
                if (200 <= statusCode && statusCode < 300) {
                    long contentLength = connection.getContentLength();
                    InputStream inputStream = connection.getInputStream();
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                        try {
                            byte[] buffer = new byte[8192];
                            long totalRead = 0;
                            int lastPercent = -1;
                            while (true) {
                                int count = inputStream.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, count);
                                totalRead += count;
                                // The multiply is done in long to avoid overflow: with
                                // contentLength 200000 and totalRead 50000 the percent is 25, and
                                // an unknown length of -1 or 0 gives -1.
                                int percent = contentLength > 0 ? RangesKt.coerceIn((int) ((100 * totalRead) / contentLength), 0, 100) : -1;
                                // Reporting only on change limits calls to one per percent step;
                                // with an unknown length, percent stays -1, which matches the
                                // initial lastPercent, so the callback never fires.
                                if (percent != lastPercent) {
                                    this.$onProgress.invoke(new Integer(percent), new Long(totalRead), new Long(contentLength));
                                    lastPercent = percent;
                                }
                            }
                            fileOutputStream.flush();
                        } catch (Throwable copyError) {
                            // closeFinally closes the output and keeps the copy error as the one
                            // rethrown, so a close failure cannot hide it.
                            CloseableKt.closeFinally(fileOutputStream, copyError);
                            throw copyError;
                        }
                        CloseableKt.closeFinally(fileOutputStream, null);
                    } catch (Throwable streamError) {
                        CloseableKt.closeFinally(inputStream, streamError);
                        throw streamError;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                    // The old destination is removed first so the rename can take its place; if
                    // renaming still fails, the temp file is copied over with overwrite and then
                    // deleted.
                    if (this.$file.exists()) {
                        this.$file.delete();
                    }
                    if (!tempFile.renameTo(this.$file)) {
                        FilesKt.copyTo(tempFile, this.$file, true, 8192);
                        tempFile.delete();
                    }
                    // A result under 1024 bytes is reported as corrupt; for example, a 512-byte
                    // file yields a failure naming 512 bytes.
                    if (!this.$file.exists() || this.$file.length() < 1024) {
                        return app.compat.Results.box(ResultKt.createFailure(new IllegalStateException("Downloaded file is corrupt or empty (" + this.$file.length() + " bytes).")));
                    }
                    Log.i("GitHubApkDownloader", "Successfully downloaded APK to " + this.$file.getAbsolutePath() + " (" + this.$file.length() + " bytes)");
                    return app.compat.Results.box(this.$file);
                } else {
                    connection.disconnect();
                    return app.compat.Results.box(ResultKt.createFailure(new IllegalStateException("Server returned HTTP " + statusCode + " while downloading APK.")));
                }
            } catch (Exception e) {
                Log.e("GitHubApkDownloader", "Error downloading APK from " + this.$url, e);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                return app.compat.Results.box(ResultKt.createFailure(e));
            }
        } catch (Throwable th) {
            // Anything reaching here, such as an IOException from getCanonicalPath or an Error
            // from the inner block, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
