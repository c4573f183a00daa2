/*
 * Immutable description of an APK asset resolved from a GitHub release: owner, repository, tag,
 * file name, download URL, size and release notes. Equality and hashing cover all seven fields,
 * and toString gives a readable string form.
 */
package app.download;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;


public final class ResolvedGitHubApk {

    public final String apkFileName;

    public final String downloadUrl;

    public final String releaseNotes;

    public final String releaseTag;

    public final String repoName;

    public final String repoOwner;

    public final long sizeBytes;

    /**
     * Every string argument is null-checked, so none of the string fields is ever null; sizeBytes
     * is stored as given with no range check.
     */
    public ResolvedGitHubApk(String repoOwner, String repoName, String releaseTag, String apkFileName, String downloadUrl, long sizeBytes, String releaseNotes) {
        Intrinsics.checkNotNullParameter(repoOwner, "repoOwner");
        Intrinsics.checkNotNullParameter(repoName, "repoName");
        Intrinsics.checkNotNullParameter(releaseTag, "releaseTag");
        Intrinsics.checkNotNullParameter(apkFileName, "apkFileName");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        Intrinsics.checkNotNullParameter(releaseNotes, "releaseNotes");
        this.repoOwner = repoOwner;
        this.repoName = repoName;
        this.releaseTag = releaseTag;
        this.apkFileName = apkFileName;
        this.downloadUrl = downloadUrl;
        this.sizeBytes = sizeBytes;
        this.releaseNotes = releaseNotes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolvedGitHubApk)) {
            return false;
        }
        ResolvedGitHubApk resolvedGitHubApk = (ResolvedGitHubApk) obj;
        // Two instances are equal only when all seven fields match, strings by value and the size
        // numerically.
        return Intrinsics.areEqual(this.repoOwner, resolvedGitHubApk.repoOwner) && Intrinsics.areEqual(this.repoName, resolvedGitHubApk.repoName) && Intrinsics.areEqual(this.releaseTag, resolvedGitHubApk.releaseTag) && Intrinsics.areEqual(this.apkFileName, resolvedGitHubApk.apkFileName) && Intrinsics.areEqual(this.downloadUrl, resolvedGitHubApk.downloadUrl) && this.sizeBytes == resolvedGitHubApk.sizeBytes && Intrinsics.areEqual(this.releaseNotes, resolvedGitHubApk.releaseNotes);
    }

    @Override
    public final int hashCode() {
        // The hash starts from repoOwner times 31 and folds in each later field in declaration
        // order through Logger.hashCombine and Logger.hashCombineLong, ending by adding the
        // release notes' hash; no null guard is needed because the constructor rejects null
        // strings.
        return this.releaseNotes.hashCode() + Logger.hashCombineLong(this.sizeBytes, Logger.hashCombine(this.downloadUrl, Logger.hashCombine(this.apkFileName, Logger.hashCombine(this.releaseTag, Logger.hashCombine(this.repoName, this.repoOwner.hashCode() * 31, 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // The release notes and the closing parenthesis are appended by Logger.appendOptional
        // after the other fields.
        return Logger.appendOptional(new StringBuilder("ResolvedGitHubApk(repoOwner=").append(this.repoOwner).append(", repoName=")
                .append(this.repoName).append(", releaseTag=").append(this.releaseTag).append(", apkFileName=")
                .append(this.apkFileName).append(", downloadUrl=").append(this.downloadUrl).append(", sizeBytes=")
                .append(this.sizeBytes).append(", releaseNotes="), this.releaseNotes, ")");
    }
}
