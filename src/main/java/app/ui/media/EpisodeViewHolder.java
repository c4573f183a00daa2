/*
 * Keeps the four views of an episode card, found by id once when the holder is created so
 * EpisodeListAdapter can refill them on each rebind without searching the layout again. Each
 * lookup throws at once if the layout lacks that id.
 */
package app.ui.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelin.remote.R;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_MODE = 0;
    /**
     * Read during binding for the current episode id, and passed to the click dispatcher.
     */
    public final EpisodeListAdapter adapter;
    public final TextView episodeNumber;
    /**
     * Its background is swapped between the active and plain card drawables to mark the current
     * episode.
     */
    public final View cardContainer;
    public final ImageView poster;
    public final TextView title;

    public EpisodeViewHolder(EpisodeListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(R.id.episode_card_container);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.cardContainer = findViewById;
        View findViewById2 = view.findViewById(R.id.episode_thumbnail);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.poster = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.episode_number);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.episodeNumber = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.episode_title);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.title = (TextView) findViewById4;
    }
}
