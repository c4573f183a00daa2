/*
 * Describes one catalog title as an immutable value, with display text, genre and credit lists,
 * streaming providers and an episode list. The full constructor takes every field, while the
 * shorter one fills the credit, provider and episode lists with empty lists and can drop the
 * runtime. isAnimation reads only genres. equals and hashCode cover all fifteen fields, so two
 * items whose episode lists differ only in order are unequal.
 */
package app.catalog;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.compat.Logger;

public final class MovieItem {
    public final String  id;
    public final String  title;
    public final String  type;
    public final String  year;
    public final String  posterUrl;
    public final String  backgroundUrl;
    public final String  synopsis;
    public final String  rating;
    public final String  runtime;
    public final List<String> genres;
    public final List    cast;
    public final List    director;
    public final List<WatchProviderItem> watchProviders;
    public final Integer tmdbId;
    /**
     * Never null; empty for items built through the shorter constructor.
     */
    public final List<EpisodeItem> episodes;

    /**
     * Throws on a null type, genres, cast, director, watchProviders or episodes; id, title, the
     * other text fields and tmdbId may be null. The lists are stored as passed, so a later change
     * to one of them by the caller also changes this item's equality and hash.
     */
    public MovieItem(String id, String title, String type, String year, String posterUrl, String backgroundUrl, String synopsis, String rating, String runtime, List genres, List cast, List director, List watchProviders, Integer tmdbId, List episodes) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(genres, "genres");
        Intrinsics.checkNotNullParameter(cast, "cast");
        Intrinsics.checkNotNullParameter(director, "director");
        Intrinsics.checkNotNullParameter(watchProviders, "watchProviders");
        Intrinsics.checkNotNullParameter(episodes, "episodes");
        this.id = id;
        this.title = title;
        this.type = type;
        this.year = year;
        this.posterUrl = posterUrl;
        this.backgroundUrl = backgroundUrl;
        this.synopsis = synopsis;
        this.rating = rating;
        this.runtime = runtime;
        this.genres = genres;
        this.cast = cast;
        this.director = director;
        this.watchProviders = watchProviders;
        this.tmdbId = tmdbId;
        this.episodes = episodes;
    }

    /** Bit 0x100 of {@code mask} drops the runtime; cast, director, providers and episodes start empty. */
    public MovieItem(String id, String title, String type, String year, String posterUrl, String backgroundUrl, String synopsis, String rating, String runtime, ArrayList genres, Integer tmdbId, int mask) {
        // Every bit except 256 is ignored, so mask 0 keeps the runtime and mask 257 drops it just
        // as 256 does; genres and tmdbId pass through unchanged.
        this(id, title, type, year, posterUrl, backgroundUrl, synopsis, rating, (mask & 256) != 0 ? null : runtime, genres, CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), tmdbId, CollectionsKt.emptyList());
    }

    public final boolean isAnimation() {
        List<String> genreList = this.genres;
        // For an empty genre list the loop is skipped and the method returns false; otherwise it
        // stops at the first matching genre.
        if (!(genreList instanceof Collection) || !genreList.isEmpty()) {
            for (String genre : genreList) {
                // Both words are needed because "animation" does not contain "anime". Matching
                // ignores case and position, so "Japanese Anime" and "ANIMATION" match, while
                // "Animated" matches neither word.
                if (StringsKt.contains(genre, "anime", true) || StringsKt.contains(genre, "animation", true)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MovieItem)) {
            return false;
        }
        MovieItem movieItem = (MovieItem) obj;
        // Lists compare element by element in order, and tmdbId compares Integer values by equals,
        // so two separately boxed 550s still match.
        return Intrinsics.areEqual(this.id, movieItem.id) && Intrinsics.areEqual(this.title, movieItem.title) && Intrinsics.areEqual(this.type, movieItem.type) && Intrinsics.areEqual(this.year, movieItem.year) && Intrinsics.areEqual(this.posterUrl, movieItem.posterUrl) && Intrinsics.areEqual(this.backgroundUrl, movieItem.backgroundUrl) && Intrinsics.areEqual(this.synopsis, movieItem.synopsis) && Intrinsics.areEqual(this.rating, movieItem.rating) && Intrinsics.areEqual(this.runtime, movieItem.runtime) && Intrinsics.areEqual(this.genres, movieItem.genres) && Intrinsics.areEqual(this.cast, movieItem.cast) && Intrinsics.areEqual(this.director, movieItem.director) && Intrinsics.areEqual(this.watchProviders, movieItem.watchProviders) && Intrinsics.areEqual(this.tmdbId, movieItem.tmdbId) && Intrinsics.areEqual(this.episodes, movieItem.episodes);
    }

    @Override
    public final int hashCode() {
        // Starts from id.hashCode() times 31, then folds title and type through Logger.hashString
        // before the nullable strings; id is dereferenced here, so hashing needs a non-null id.
        int result = Logger.hashString(this.type, Logger.hashString(this.title, this.id.hashCode() * 31, 31), 31);
        String year = this.year;
        int hashCode = (result + (year == null ? 0 : year.hashCode())) * 31;
        String posterUrl = this.posterUrl;
        int hashCode2 = (hashCode + (posterUrl == null ? 0 : posterUrl.hashCode())) * 31;
        String backgroundUrl = this.backgroundUrl;
        int hashCode3 = (hashCode2 + (backgroundUrl == null ? 0 : backgroundUrl.hashCode())) * 31;
        String synopsis = this.synopsis;
        int hashCode4 = (hashCode3 + (synopsis == null ? 0 : synopsis.hashCode())) * 31;
        String rating = this.rating;
        int hashCode5 = (hashCode4 + (rating == null ? 0 : rating.hashCode())) * 31;
        String runtime = this.runtime;
        // Reading from the innermost parenthesis outward, this folds runtime (0 if null), then
        // genres, cast, director and watchProviders, each step adding a hash and multiplying by
        // 31.
        int hashCode6 = (this.watchProviders.hashCode() + ((this.director.hashCode() + ((this.cast.hashCode() + ((this.genres.hashCode() + ((hashCode5 + (runtime == null ? 0 : runtime.hashCode())) * 31)) * 31)) * 31)) * 31)) * 31;
        Integer tmdbId = this.tmdbId;
        // tmdbId adds 0 when null, and the episodes hash is added last without a further multiply.
        return this.episodes.hashCode() + ((hashCode6 + (tmdbId != null ? tmdbId.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        String id = this.id;
        String title = this.title;
        String type = this.type;
        String year = this.year;
        String posterUrl = this.posterUrl;
        String backgroundUrl = this.backgroundUrl;
        String synopsis = this.synopsis;
        String rating = this.rating;
        String runtime = this.runtime;
        List genres = this.genres;
        List cast = this.cast;
        List director = this.director;
        List watchProviders = this.watchProviders;
        Integer tmdbId = this.tmdbId;
        List episodes = this.episodes;
        StringBuilder sb = new StringBuilder("MovieItem(id=");
        sb.append(id);
        sb.append(", title=");
        sb.append(title);
        sb.append(", type=");
        sb.append(type);
        sb.append(", year=");
        sb.append(year);
        sb.append(", posterUrl=");
        sb.append(posterUrl);
        sb.append(", backgroundUrl=");
        sb.append(backgroundUrl);
        sb.append(", synopsis=");
        sb.append(synopsis);
        sb.append(", rating=");
        sb.append(rating);
        sb.append(", runtime=");
        sb.append(runtime);
        sb.append(", genres=");
        sb.append(genres);
        sb.append(", cast=");
        sb.append(cast);
        sb.append(", director=");
        sb.append(director);
        sb.append(", watchProviders=");
        sb.append(watchProviders);
        sb.append(", tmdbId=");
        sb.append(tmdbId);
        sb.append(", episodes=");
        sb.append(episodes);
        sb.append(")");
        return sb.toString();
    }
}
