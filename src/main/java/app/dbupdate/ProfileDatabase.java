/*
 * The parsed profile database: a version string, a model count, a description, a source string and
 * the list of TvProfile entries. ProfileDatabaseStore builds it from the live file, the bundled
 * asset, or a fallback with an empty profile list. equals compares all five fields.
 */
package app.dbupdate;

import java.util.List;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileDatabase {

    public final String version;

    /**
     * When the JSON gives no positive total_models, parseDatabase stores the sum of the sizes of
     * every profile's models list instead.
     */
    public final int totalModels;

    public final String description;

    public final String githubSource;

    public final List profiles;

    public ProfileDatabase(String lVersion, int lTotalModels, String lDescription, String lGithubSource, List lProfiles) {
        this.version = lVersion;
        this.totalModels = lTotalModels;
        this.description = lDescription;
        this.githubSource = lGithubSource;
        this.profiles = lProfiles;
    }

    public final boolean equals(Object o) {
        if (this == (Object)o) return true;
        if (!(o instanceof ProfileDatabase)) return false;
        ProfileDatabase cleanYourTvDatabase = (ProfileDatabase) o;
        if (!Intrinsics.areEqual(this.version, cleanYourTvDatabase.version)) return false;
        if (!(this.totalModels == cleanYourTvDatabase.totalModels)) return false;
        if (!Intrinsics.areEqual(this.description, cleanYourTvDatabase.description)) return false;
        if (!Intrinsics.areEqual(this.githubSource, cleanYourTvDatabase.githubSource)) return false;
        if (!Intrinsics.areEqual(this.profiles, cleanYourTvDatabase.profiles)) return false;
        return true;
    }

    public final int hashCode() {
        int result = this.version.hashCode();
        // The version, count, description and source are chained through the Logger helpers with
        // 31, and the profiles hash is added at the end.
        int m = Logger.combine(this.githubSource, Logger.combine(this.description, Logger.combineInt(this.totalModels, (result * 31), 31), 31), 31);
        result = this.profiles.hashCode();
        return m + result;
    }

    public final String toString() {
        return "CleanYourTvDatabase(version=" + this.version + ", totalModels=" + this.totalModels + ", description=" + this.description + ", githubSource=" + this.githubSource + ", profiles=" + this.profiles + ")";
    }
}
