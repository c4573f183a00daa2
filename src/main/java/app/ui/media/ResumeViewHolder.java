/*
 * Keeps the image, title, subtitle and play-button views of a resume card, found by id once so
 * EpisodeListAdapter can refill them on each rebind. Every lookup throws at once if the layout
 * lacks that id.
 */
package app.ui.media;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelin.remote.R;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class ResumeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passed to each click listener so that taps reach the adapter's callbacks.
     */
    public final EpisodeListAdapter adapter;
    /**
     * Gets its own listener, so its tap goes to the play-button handler rather than the card's.
     */
    public final ImageButton playButton;
    public final ImageView poster;
    public final TextView subtitle;
    public final TextView title;

    public ResumeViewHolder(EpisodeListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(R.id.item_card_image);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.poster = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.txt_resume_title);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.title = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.txt_resume_subtitle);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.subtitle = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.btn_play_resume);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.playButton = (ImageButton) findViewById4;
    }
}
