/*
 * Feeds a RecyclerView with either catalog titles (mode 0, MovieItem) or playback sources for one
 * title (mode 1, CatalogStreamOption), using a single click callback for both. onCreateViewHolder
 * picks the layout and holder for the mode, and onBindViewHolder casts the holder and item to that
 * mode's types, so items must hold only that type. setItems swaps the whole list and redraws every
 * row. A stream card derives its labels from the stream's own fields. Resolution picks the quality
 * color, keywords in the title and raw title flag 10-bit/HDR, and the source type picks the
 * primary line and detail wording.
 */
package app.ui.media;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.R;
import app.addon.parse.ImageLoader;
import app.catalog.CatalogStreamOption;
import app.catalog.MovieItem;
import app.catalog.SourceType;
import app.remote.ui.BitmapCache;
import app.remote.ui.ClickDispatcher;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class MovieStreamAdapter extends RecyclerView.Adapter {
    /** DV as a word of its own, so a DVD rip doesn't read as Dolby Vision. */
    private static final Pattern DOLBY_VISION_TAG = Pattern.compile("(?<![A-Z0-9])DV(?![A-Z0-9])");
    public List items;
    public final Function1 onItemClick;
    /**
     * The two-argument constructor folds every value except 1 into 0. The three-argument one
     * stores mode unchanged, and the switches below treat any non-zero mode as streams.
     */
    public int mode = 0;

    public MovieStreamAdapter(Function1 onItemClick, int mode) {
        // any mode other than 1 lists movies
        this(EmptyList.INSTANCE, onItemClick, mode != 1 ? 0 : 1);
    }

    /**
     * Both branches store the same values; they differ only in the parameter name reported when
     * items is null.
     */
    public MovieStreamAdapter(List items, Function1 onItemClick, int mode) {
        this.mode = mode;
        if (mode != 1) {
            Intrinsics.checkNotNullParameter(items, "movies");
            this.items = items;
            this.onItemClick = onItemClick;
            return;
        }
        Intrinsics.checkNotNullParameter(items, "streams");
        this.items = items;
        this.onItemClick = onItemClick;
    }

    /** Number of items shown. */
    @Override
    public final int getItemCount() {
        return switch (this.mode) {
            case 0 -> this.items.size();
            default -> this.items.size();
        };
    }

    /** Creates the card holder for the current mode. */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return switch (this.mode) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
                Intrinsics.checkNotNull(inflate);
                yield new MovieViewHolder(this, inflate);
            }
            default -> {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream_card, parent, false);
                Intrinsics.checkNotNull(inflate2);
                yield new StreamViewHolder(this, inflate2);
            }
        };
    }

    /** Binds the item at the given position to its holder. */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0 -> {
                // These casts hold only when items contains MovieItem values and the holder was
                // made in this mode; anything else throws ClassCastException.
                MovieViewHolder holder2 = (MovieViewHolder) holder;
                Object item = this.items.get(position);
                Intrinsics.checkNotNullParameter((MovieItem) item, "movie");
                MovieItem mv = (MovieItem) item;
                holder2.title.setText(mv.title);
                TextView textView = holder2.badge;
                // The badge view may be absent from the layout, so it is checked first. When
                // present it reads ANIME for any animation title and SERIES for other series (type
                // matched ignoring case), and it is hidden for the rest.
                if (textView != null) {
                    boolean isSeries = StringsKt.equals(mv.type, "series", true);
                    boolean isAnime = mv.isAnimation();
                    if (isSeries) {
                        if (isAnime) {
                            textView.setText("ANIME");
                            textView.setBackgroundResource(R.drawable.bg_badge_anime);
                        } else {
                            textView.setText("SERIES");
                            textView.setBackgroundResource(R.drawable.bg_badge_series);
                        }
                        // Visibility 0 is VISIBLE and 8 is GONE. Each branch sets it so that a
                        // recycled card never keeps a badge from a previous title.
                        textView.setVisibility(0);
                    } else if (isAnime) {
                        textView.setText("ANIME");
                        textView.setBackgroundResource(R.drawable.bg_badge_anime);
                        textView.setVisibility(0);
                    } else {
                        textView.setVisibility(8);
                    }
                }

                TextView str5 = holder2.rating;
                String str = mv.rating;
                // A null or blank rating hides the view; "8.1" shows as "⭐ 8.1".
                if (str == null || StringsKt.isBlank(str)) {
                    str5.setVisibility(8);
                } else {
                    str5.setText("⭐ " + str);
                    str5.setVisibility(0);
                }

                // The holder's overview field is the view found by the year id, so the year is
                // written there; it is hidden when null or blank.
                TextView str3 = holder2.overview;
                String str2 = mv.year;
                if (str2 == null || StringsKt.isBlank(str2)) {
                    str3.setVisibility(8);
                } else {
                    str3.setText(str2);
                    str3.setVisibility(0);
                }
                // Shows at most the first two genres, so [Drama, Crime, Thriller] becomes "Drama,
                // Crime". A limit of -1 means joinToString never truncates, so the "..." marker is
                // not added.
                List genres = mv.genres;
                if (!genres.isEmpty()) {
                    holder2.genres.setText(CollectionsKt.joinToString(CollectionsKt.take(genres, 2), ", ", "", "", -1, "...", null));
                    holder2.genres.setVisibility(0);
                } else {
                    holder2.genres.setVisibility(8);
                }
                BitmapCache bitmapCache = ImageLoader.memoryCache;
                ImageLoader.loadImage(mv.posterUrl, holder2.poster, R.drawable.ic_movie);
                holder2.itemView.setOnClickListener(new ClickDispatcher(11, holder2.adapter, mv));
            }
            default -> {
                StreamViewHolder holder3 = (StreamViewHolder) holder;
                Object item2 = this.items.get(position);
                Intrinsics.checkNotNullParameter((CatalogStreamOption) item2, "stream");
                CatalogStreamOption stream = (CatalogStreamOption) item2;
                holder3.quality.setText(stream.resolution);
                // Matching is exact and case-sensitive: only "4K" and "1080p" get their own
                // colors, and values such as "2160p" or "4k" get the default.
                if (Intrinsics.areEqual(stream.resolution, "4K")) {
                    holder3.quality.setTextColor(Color.parseColor("#F59E0B"));
                } else if (Intrinsics.areEqual(stream.resolution, "1080p")) {
                    holder3.quality.setTextColor(Color.parseColor("#38BDF8"));
                } else {
                    holder3.quality.setTextColor(Color.parseColor("#E2E8F0"));
                }

                // A null raw title becomes empty so the joined text never contains "null".
                // Upper-casing with Locale.ROOT makes the case-sensitive checks below independent
                // of the device language, so "hdr10" still matches "HDR".
                String raw = stream.rawTitle;
                if (raw == null) raw = "";
                String safeSearch = (stream.title + " " + raw).toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(safeSearch, "toUpperCase(...)");

                // Any one keyword marks the stream as 10-bit/HDR. For example,
                // "MOVIE.2160P.DV.X265" matches through the Dolby Vision pattern, while "DVDRIP"
                // matches none of the checks.
                boolean is10Bit = StringsKt.contains(safeSearch, "10BIT", false) ||
                                  StringsKt.contains(safeSearch, "10-BIT", false) ||
                                  StringsKt.contains(safeSearch, "HDR", false) ||
                                  DOLBY_VISION_TAG.matcher(safeSearch).find() ||
                                  StringsKt.contains(safeSearch, "DOVI", false);

                // A Vidy stream takes the first branch whatever its source type, and its detail
                // line ignores the 10-bit flag.
                boolean isVidy = stream.isVidy();

                if (isVidy) {
                    holder3.primaryLine.setText("⚡ Vidy Embed");
                    holder3.primaryLine.setTextColor(Color.parseColor("#38BDF8"));
                    holder3.detail.setText("⚡ Instant Cloud Play");
                    holder3.detail.setTextColor(Color.parseColor("#38BDF8"));
                } else if (stream.streamType == SourceType.DIRECT_URL) {
                    holder3.primaryLine.setText("▶ " + stream.sourceName);
                    holder3.primaryLine.setTextColor(Color.parseColor("#06B6D4"));
                    if (is10Bit) {
                        holder3.detail.setText("⚡ Direct Stream • 10-bit HDR");
                        holder3.detail.setTextColor(Color.parseColor("#F59E0B"));
                    } else {
                        holder3.detail.setText("⚡ Direct Stream");
                        holder3.detail.setTextColor(Color.parseColor("#10B981"));
                    }
                } else {
                    holder3.primaryLine.setText("🧲 " + stream.sourceName);
                    holder3.primaryLine.setTextColor(Color.parseColor("#A855F7"));
                    // Every other source type shows its seeder count when known: 42 seeders
                    // without HDR gives "👤 42 seeds". Without a count, the detail uses the same
                    // wording as a direct stream.
                    Integer seed = stream.seeders;
                    if (seed != null) {
                        if (is10Bit) {
                            holder3.detail.setText("👤 " + seed + " seeds • 10-bit HDR");
                        } else {
                            holder3.detail.setText("👤 " + seed + " seeds");
                        }
                        holder3.detail.setTextColor(is10Bit ? Color.parseColor("#F59E0B") : Color.parseColor("#10B981"));
                    } else {
                        holder3.detail.setText(is10Bit ? "Direct Stream • 10-bit HDR" : "Direct Stream");
                        holder3.detail.setTextColor(is10Bit ? Color.parseColor("#F59E0B") : Color.parseColor("#10B981"));
                    }
                }

                // The source line shows the stream's title, while the primary line above shows its
                // source name.
                holder3.source.setText(stream.title);

                // Size and audio format are each hidden when null or blank, otherwise prefixed
                // with an icon, e.g. "💾 2.1 GB".
                TextView sizeTxt = holder3.size;
                String sizeVal = stream.sizeFormatted;
                if (sizeVal == null || StringsKt.isBlank(sizeVal)) sizeTxt.setVisibility(8);
                else {
                    sizeTxt.setText("💾 " + sizeVal);
                    sizeTxt.setVisibility(0);
                }

                // The languages view holds the audio format.
                TextView langTxt = holder3.languages;
                String audioFmt = stream.audioFormat;
                if (audioFmt == null || StringsKt.isBlank(audioFmt)) langTxt.setVisibility(8);
                else {
                    langTxt.setText("🔊 " + audioFmt);
                    langTxt.setVisibility(0);
                }

                // Both listeners call the same onItemClick with this stream, so a tap on the card
                // body or on its play button does the same thing.
                holder3.itemView.setOnClickListener(new StreamClickListener(holder3.adapter, stream, 0));
                holder3.container.setOnClickListener(new StreamClickListener(holder3.adapter, stream, 1));
            }
        }
    }

    /**
     * Replaces the whole list, keeping the caller's list by reference, and redraws every row with
     * notifyDataSetChanged.
     */
    public final void setItems(List newMovies) {
        switch (this.mode) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(newMovies, "newMovies");
                this.items = newMovies;
                notifyDataSetChanged();
            }
            default -> {
                Intrinsics.checkNotNullParameter(newMovies, "newStreams");
                this.items = newMovies;
                notifyDataSetChanged();
            }
        }
    }
}
