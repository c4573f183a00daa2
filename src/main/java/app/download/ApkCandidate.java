/*
 * Immutable value describing one APK by name, download URL and size, compared and hashed over all
 * three fields.
 */
package app.download;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;


public final class ApkCandidate {

    public final String downloadUrl;

    public final String name;

    public final long sizeBytes;

    public ApkCandidate(String name, String downloadUrl, long sizeBytes) {
        // Only downloadUrl is null-checked; name may be null, which equals and hashCode both
        // handle.
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApkCandidate)) {
            return false;
        }
        ApkCandidate apkCandidate = (ApkCandidate) obj;
        return Intrinsics.areEqual(this.name, apkCandidate.name) && Intrinsics.areEqual(this.downloadUrl, apkCandidate.downloadUrl) && this.sizeBytes == apkCandidate.sizeBytes;
    }

    @Override
    public final int hashCode() {
        // The name's hash, 0 when null, times 31 is folded with downloadUrl by Logger.hashCombine,
        // and the size's hash is added, so the hash covers the same fields that equals compares.
        return Long.hashCode(this.sizeBytes) + Logger.hashCombine(this.downloadUrl, (this.name == null ? 0 : this.name.hashCode()) * 31, 31);
    }

    @Override
    public final String toString() {
        return "ApkCandidate(name=" + this.name + ", downloadUrl=" + this.downloadUrl + ", sizeBytes=" + this.sizeBytes + ")";
    }
}
