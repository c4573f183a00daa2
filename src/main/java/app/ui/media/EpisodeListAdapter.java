/*
 * Feeds a RecyclerView with one of two card types, chosen once by mode: 0 shows episodes
 * (EpisodeItem) and 1 shows resume cards (ResumeItem). Resume cards have a whole-card click and a
 * separate play-button click. onCreateViewHolder inflates the layout and holder for the mode.
 * onBindViewHolder then casts both the holder and the list item to that mode's types, so items
 * must hold only the matching type and mode must not change once holders exist. Each bind attaches
 * fresh click listeners that capture this adapter and the bound item. The listeners reach the
 * callbacks through onItemClick and the mode-dependent payload field.
 */
package app.ui.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.R;
import app.addon.parse.ImageLoader;
import app.catalog.CatalogStreamOption;
import app.catalog.EpisodeItem;
import app.catalog.MovieItem;
import app.catalog.ResumeItem;
import app.catalog.ui.MovieClickHandler;
import app.compat.Logger;
import app.remote.ui.BitmapCache;
import app.remote.ui.ClickDispatcher;
import app.remote.ui.SelectionHandler;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import kotlin.text.StringsKt;

public final class EpisodeListAdapter extends RecyclerView.Adapter {
    public List items;
    /**
     * Takes the episode handler in mode 0 and the whole-card resume handler in mode 1; both
     * handler types are assigned to this Function1 field.
     */
    public final Function1 onItemClick;
    /**
     * Holds the current episode id (a String) in mode 0 and the play-button handler in mode 1.
     * Each reader casts it to the type its mode expects.
     */
    public Object payload;
    /**
     * 0 means episode cards; every switch below sends any other value to the resume branch.
     */
    public int mode = 0;

    /**
     * Starts with no episodes and a null current id, so a card gets the active background only if
     * its own id is also null.
     */
    public EpisodeListAdapter(SelectionHandler onEpisodeClick) {
        this(EmptyList.INSTANCE, null, onEpisodeClick);
    }

    public EpisodeListAdapter(MovieClickHandler onResumeClick, MovieClickHandler onResumeButtonClick) {
        this(EmptyList.INSTANCE, onResumeClick, onResumeButtonClick);
        this.mode = 1;
    }

    public EpisodeListAdapter(List episodes, String currentEpisodeId, SelectionHandler onEpisodeClick) {
        this.mode = 0;
        Intrinsics.checkNotNullParameter(episodes, "episodes");
        this.items = episodes;
        this.payload = currentEpisodeId;
        this.onItemClick = onEpisodeClick;
    }

    public EpisodeListAdapter(List items, MovieClickHandler onPlayClick, MovieClickHandler onPlayButtonClick) {
        this.mode = 1;
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        this.onItemClick = onPlayClick;
        this.payload = onPlayButtonClick;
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
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_card, parent, false);
                Intrinsics.checkNotNull(inflate);
                yield new EpisodeViewHolder(this, inflate);
            }
            default -> {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resume_card, parent, false);
                Intrinsics.checkNotNull(inflate2);
                yield new ResumeViewHolder(this, inflate2);
            }
        };
    }

    /** Binds the item at the given position to its holder. */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0 -> {
                // These casts hold only because onCreateViewHolder made this holder in the same
                // mode and items holds only EpisodeItem; a mixed list throws ClassCastException.
                EpisodeViewHolder holder2 = (EpisodeViewHolder) holder;
                Object item2 = this.items.get(position);
                Intrinsics.checkNotNullParameter((EpisodeItem) item2, "episode");
                EpisodeItem episode = (EpisodeItem) item2;
                EpisodeListAdapter adapter = holder2.adapter;
                // areEqual tolerates nulls. With payload "e5", the card whose id is "e5" gets the
                // active background and all others get the plain one. Both cases set a background,
                // so a recycled card drops an old highlight.
                boolean currentPlaying = Intrinsics.areEqual(episode.id, (String) adapter.payload);
                holder2.cardContainer.setBackgroundResource(currentPlaying ? R.drawable.bg_episode_card_active : R.drawable.bg_episode_card);
                holder2.episodeNumber.setText("E" + episode.episode);
                String epName = episode.title;
                // A title that is empty or only whitespace falls back to a label built from the
                // episode number.
                if (StringsKt.isBlank(epName)) {
                    epName = Logger.format("Episode ", episode.episode);
                }
                holder2.title.setText(epName);
                BitmapCache bitmapCache = ImageLoader.memoryCache;
                ImageLoader.loadImage(episode.thumbnail, holder2.poster, R.drawable.ic_movie);
                // Listeners are set on every bind because holders are reused for other positions
                // and must not keep an earlier episode.
                holder2.itemView.setOnClickListener(new ClickDispatcher(10, adapter, episode));
            }
            default -> {
                ResumeViewHolder holder3 = (ResumeViewHolder) holder;
                ResumeItem item = (ResumeItem) this.items.get(position);
                Intrinsics.checkNotNullParameter(item, "item");
                MovieItem movie = item.movie;
                holder3.title.setText(movie.title);

                CatalogStreamOption stream = item.lastStreamOption;
                EpisodeItem episode2 = item.lastEpisode;

                // Picks the first case that applies. A last episode with season 2, episode 5 and
                // no stream gives "▶ S2:E5 (Auto)". Only a stream, at 1080p with a blank source
                // name, gives "▶ 1080p • Stream". With neither it reads "▶ Resume".
                if (episode2 != null) {
                    String resolution = (stream != null && stream.resolution != null) ? stream.resolution : "Auto";
                    String episodeText = "▶ S" + episode2.season + ":E" + episode2.episode + " (" + resolution + ")";
                    holder3.subtitle.setText(episodeText);
                } else if (stream != null) {
                    String source = !StringsKt.isBlank(stream.sourceName) ? stream.sourceName : "Stream";
                    String text2 = "▶ " + stream.resolution + " • " + source;
                    holder3.subtitle.setText(text2);
                } else {
                    holder3.subtitle.setText("▶ Resume");
                }

                // Prefers the wide background image and uses the poster only when no background
                // URL is set.
                String imgUrl = movie.backgroundUrl != null ? movie.backgroundUrl : movie.posterUrl;
                BitmapCache bitmapCache2 = ImageLoader.memoryCache;
                ImageLoader.loadImage(imgUrl, holder3.poster, R.drawable.ic_movie);

                // Kind 0 sends a card tap to onItemClick; kind 1 sends a play-button tap to the
                // handler kept in payload.
                holder3.itemView.setOnClickListener(new EpisodeClickListener(holder3.adapter, item, 0));
                holder3.playButton.setOnClickListener(new EpisodeClickListener(holder3.adapter, item, 1));
            }
        }
    }
}
