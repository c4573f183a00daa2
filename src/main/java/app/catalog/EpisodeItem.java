/*
 * Holds one episode of a series as an immutable value, with equality, hashing and text form built
 * from all seven fields. Unlike the other catalog types, its constructor checks no argument for
 * null.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;
import app.compat.Logger;

public final class EpisodeItem {
    public final String id;
    public final String title;
    public final int    season;
    public final int    episode;
    public final String released;
    public final String overview;
    public final String thumbnail;

    public EpisodeItem(String id, String title, int season, int episode, String released, String overview, String thumbnail) {
        this.id = id;
        this.title = title;
        this.season = season;
        this.episode = episode;
        this.released = released;
        this.overview = overview;
        this.thumbnail = thumbnail;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EpisodeItem)) {
            return false;
        }
        EpisodeItem episodeItem = (EpisodeItem) obj;
        // season and episode compare as ints and the five strings null-safely, so two episodes are
        // equal only if every field matches, down to the overview and thumbnail text.
        return Intrinsics.areEqual(this.id, episodeItem.id) && Intrinsics.areEqual(this.title, episodeItem.title) && this.season == episodeItem.season && this.episode == episodeItem.episode && Intrinsics.areEqual(this.released, episodeItem.released) && Intrinsics.areEqual(this.overview, episodeItem.overview) && Intrinsics.areEqual(this.thumbnail, episodeItem.thumbnail);
    }

    @Override
    public final int hashCode() {
        // Chains id, title, season and episode through the Logger helpers from the inside out,
        // starting from id's hash times 31. released, overview and thumbnail then follow, each
        // adding 0 when null, with a multiply by 31 after every step but the last.
        int result = Logger.hashInt(this.episode, Logger.hashInt(this.season, Logger.hashString(this.title, this.id.hashCode() * 31, 31), 31), 31);
        String released = this.released;
        int hashCode = (result + (released == null ? 0 : released.hashCode())) * 31;
        String overview = this.overview;
        int hashCode2 = (hashCode + (overview == null ? 0 : overview.hashCode())) * 31;
        String thumbnail = this.thumbnail;
        return hashCode2 + (thumbnail != null ? thumbnail.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String id = this.id;
        String title = this.title;
        int season = this.season;
        int episode = this.episode;
        String released = this.released;
        String overview = this.overview;
        String thumbnail = this.thumbnail;
        StringBuilder sb = new StringBuilder("EpisodeItem(id=");
        sb.append(id);
        sb.append(", title=");
        sb.append(title);
        sb.append(", season=");
        sb.append(season);
        sb.append(", episode=");
        sb.append(episode);
        sb.append(", released=");
        sb.append(released);
        sb.append(", overview=");
        sb.append(overview);
        sb.append(", thumbnail=");
        // The last field and the closing ")" go through Logger.appendAndBuild instead of two more
        // appends.
        return Logger.appendAndBuild(sb, thumbnail, ")");
    }
}
