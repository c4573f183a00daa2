/*
 * Keeps the views of one movie card, found by id once at creation so MovieStreamAdapter can refill
 * them on every rebind. The poster, title, rating, year and genre lookups each throw at once if
 * the layout lacks that id.
 */
package app.ui.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelin.remote.R;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class MovieViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_MODE = 0;
    public final MovieStreamAdapter adapter;
    public final TextView badge;
    public final TextView genres;
    /**
     * Holds the view found by the year id; the adapter writes the year into it.
     */
    public final TextView overview;
    public final ImageView poster;
    public final TextView rating;
    public final TextView title;

    public MovieViewHolder(MovieStreamAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(R.id.img_movie_poster);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.poster = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.txt_movie_title);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.title = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.txt_movie_rating);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.rating = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.txt_movie_year);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.overview = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.txt_movie_genres);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.genres = (TextView) findViewById5;
        // This lookup is not checked, so the field stays null when the layout has no type badge
        // view; the adapter tests it before use.
        this.badge = (TextView) view.findViewById(R.id.txt_movie_type_badge);
    }
}
