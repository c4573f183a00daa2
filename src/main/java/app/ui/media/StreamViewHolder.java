/*
 * Keeps the seven views of a stream card, found by id once so MovieStreamAdapter can refill them
 * on each rebind. Every lookup throws at once if the layout lacks that id.
 */
package app.ui.media;

import android.view.View;
import android.widget.TextView;

import com.selmelin.remote.R;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class StreamViewHolder extends RecyclerView.ViewHolder {
    public final MovieStreamAdapter adapter;
    /**
     * Holds the play-button view, typed as plain View since only its click listener is used. The
     * adapter gives it a listener separate from the card's.
     */
    public final View container;
    /**
     * Second line: stream type with seeder count or 10-bit label, colored by the adapter.
     */
    public final TextView detail;
    /**
     * Shows the audio format, not a list of languages.
     */
    public final TextView languages;
    /**
     * Shows the source name behind a type icon, or the Vidy label.
     */
    public final TextView primaryLine;
    public final TextView quality;
    public final TextView size;
    /**
     * Shows the stream's title.
     */
    public final TextView source;

    public StreamViewHolder(MovieStreamAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(R.id.stream_quality);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.quality = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.stream_primary_line);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.primaryLine = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.stream_source);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.source = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.stream_details);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.detail = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.stream_size);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.size = (TextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.stream_languages);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.languages = (TextView) findViewById6;
        View findViewById7 = view.findViewById(R.id.play_button);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.container = findViewById7;
    }
}
