/*
 * Records where playback of a title stopped: the title, the stream option and episode last used,
 * and a long timestamp. Only the title is required, and equality and hashing cover all four
 * fields.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class ResumeItem {
    public final MovieItem movie;
    public final CatalogStreamOption lastStreamOption;
    public final long timestamp;
    public final EpisodeItem lastEpisode;

    public ResumeItem(MovieItem movie, CatalogStreamOption lastStreamOption, long timestamp, EpisodeItem lastEpisode) {
        Intrinsics.checkNotNullParameter(movie, "movie");
        this.movie = movie;
        this.lastStreamOption = lastStreamOption;
        this.timestamp = timestamp;
        this.lastEpisode = lastEpisode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResumeItem)) {
            return false;
        }
        ResumeItem resumeItem = (ResumeItem) obj;
        return Intrinsics.areEqual(this.movie, resumeItem.movie) && Intrinsics.areEqual(this.lastStreamOption, resumeItem.lastStreamOption) && this.timestamp == resumeItem.timestamp && Intrinsics.areEqual(this.lastEpisode, resumeItem.lastEpisode);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.movie.hashCode() * 31;
        CatalogStreamOption streamOption = this.lastStreamOption;
        int hashCode2 = (hashCode + (streamOption == null ? 0 : streamOption.hashCode())) * 31;
        long time = this.timestamp;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, as
        // Long.hashCode does; for a timestamp whose high half is 1 and low half is 5, this term is
        // 4.
        int result = (hashCode2 + ((int) (time ^ (time >>> 32)))) * 31;
        EpisodeItem episodeItem = this.lastEpisode;
        // A null lastEpisode contributes 0, as a null lastStreamOption does above.
        return result + (episodeItem != null ? episodeItem.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ResumeItem(movie=" + this.movie + ", lastStreamOption=" + this.lastStreamOption + ", timestamp=" + this.timestamp + ", lastEpisode=" + this.lastEpisode + ")";
    }
}
