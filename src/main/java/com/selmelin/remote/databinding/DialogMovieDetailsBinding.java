/*
 * Gives typed, direct access to the views of the dialog_movie_details layout, whose root is a
 * NestedScrollView. Both inflate methods inflate that layout and pass its root to bind. bind looks
 * up twenty-five descendants by numeric ID in a fixed order, casts each to its widget class, and
 * hands them with the root to the private constructor. The constructor stores them in final fields
 * and getRoot returns the root; every field is non-null because bind throws rather than build a
 * binding with a missing view.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;


/**
 * Implements ViewBinding so interface-typed callers can reach the root. The private constructor
 * limits creation to bind and the inflate methods that call it.
 */
public final class DialogMovieDetailsBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to NestedScrollView, and reached through getRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Filled by bind's first lookup, the only ImageButton here.
     */
    @NonNull
    public final ImageButton btnSheetClose;

    /**
     * Filled from bind's local button, while btnTabScroll takes button2 and btnAddWatchlist takes
     * button3, so the three Buttons keep the lookup order.
     */
    @NonNull
    public final Button btnTabArrows;

    @NonNull
    public final Button btnTabScroll;

    @NonNull
    public final Button btnAddWatchlist;

    /**
     * Backdrop and poster come from imageView and imageView2 in that order; swapping their lookup
     * order would swap the fields.
     */
    @NonNull
    public final ImageView sheetIvBackdrop;

    @NonNull
    public final ImageView sheetIvPoster;

    /**
     * First of five LinearLayout fields, filled from linearLayout to linearLayout5 in declaration
     * order, through layoutSeasonsTabsInner.
     */
    @NonNull
    public final LinearLayout layoutEpisodesStrip;

    @NonNull
    public final LinearLayout layoutInfoView;

    @NonNull
    public final LinearLayout layoutRatingView;

    @NonNull
    public final LinearLayout layoutSeasonsTabs;

    /**
     * Filled from linearLayout5. It and layoutSeasonsTabs are separate lookups, so both IDs must
     * exist in the layout.
     */
    @NonNull
    public final LinearLayout layoutSeasonsTabsInner;

    /**
     * The single ProgressBar, required like every other view even though bind never reads its
     * state.
     */
    @NonNull
    public final ProgressBar progressBarUrls;

    /**
     * Takes the first RecyclerView lookup and rvSeasons the second. Both sit below the
     * NestedScrollView root, since bind finds them as its descendants.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RecyclerView rvSeasons;

    /**
     * The episode strip and seasons tabs scroll views come from bind's two HorizontalScrollView
     * lookups, in that order.
     */
    @NonNull
    public final HorizontalScrollView hsvEpisodeStrip;

    @NonNull
    public final HorizontalScrollView hsvSeasonsTabs;

    /**
     * First of nine TextView fields, filled from textView to textView9 in declaration order, from
     * sheetGenres through tvTabsExplain.
     */
    @NonNull
    public final TextView sheetGenres;

    @NonNull
    public final TextView sheetRating;

    @NonNull
    public final TextView sheetRuntime;

    @NonNull
    public final TextView sheetSynopsis;

    /**
     * The title is the fifth TextView, from textView5, and sheetYear is the sixth, so the title
     * does not come first in lookup order.
     */
    @NonNull
    public final TextView sheetTitle;

    @NonNull
    public final TextView sheetYear;

    /**
     * Filled from textView7, with sheetSectionTitle from textView8, so the episodes heading is
     * looked up before the other section title.
     */
    @NonNull
    public final TextView sheetEpisodesSectionTitle;

    @NonNull
    public final TextView sheetSectionTitle;

    /**
     * Filled from textView9, the last lookup in bind.
     */
    @NonNull
    public final TextView tvTabsExplain;

    /**
     * Stores each argument without checking it; bind is the only caller and supplies non-null
     * views. bind's argument order must match this parameter list and the field declarations.
     */
    private DialogMovieDetailsBinding(@NonNull NestedScrollView rootView, @NonNull ImageButton btnSheetClose, @NonNull Button btnTabArrows, @NonNull Button btnTabScroll, @NonNull Button btnAddWatchlist, @NonNull ImageView sheetIvBackdrop, @NonNull ImageView sheetIvPoster, @NonNull LinearLayout layoutEpisodesStrip, @NonNull LinearLayout layoutInfoView, @NonNull LinearLayout layoutRatingView, @NonNull LinearLayout layoutSeasonsTabs, @NonNull LinearLayout layoutSeasonsTabsInner, @NonNull ProgressBar progressBarUrls, @NonNull RecyclerView recyclerView, @NonNull RecyclerView rvSeasons, @NonNull HorizontalScrollView hsvEpisodeStrip, @NonNull HorizontalScrollView hsvSeasonsTabs, @NonNull TextView sheetGenres, @NonNull TextView sheetRating, @NonNull TextView sheetRuntime, @NonNull TextView sheetSynopsis, @NonNull TextView sheetTitle, @NonNull TextView sheetYear, @NonNull TextView sheetEpisodesSectionTitle, @NonNull TextView sheetSectionTitle, @NonNull TextView tvTabsExplain) {
        this.rootView = rootView;
        this.btnSheetClose = btnSheetClose;
        this.btnTabArrows = btnTabArrows;
        this.btnTabScroll = btnTabScroll;
        this.btnAddWatchlist = btnAddWatchlist;
        this.sheetIvBackdrop = sheetIvBackdrop;
        this.sheetIvPoster = sheetIvPoster;
        this.layoutEpisodesStrip = layoutEpisodesStrip;
        this.layoutInfoView = layoutInfoView;
        this.layoutRatingView = layoutRatingView;
        this.layoutSeasonsTabs = layoutSeasonsTabs;
        this.layoutSeasonsTabsInner = layoutSeasonsTabsInner;
        // The assignments keep the parameter order, so the ProgressBar sits between the
        // LinearLayouts and the RecyclerViews here, as it does in bind.
        this.progressBarUrls = progressBarUrls;
        this.recyclerView = recyclerView;
        this.rvSeasons = rvSeasons;
        this.hsvEpisodeStrip = hsvEpisodeStrip;
        this.hsvSeasonsTabs = hsvSeasonsTabs;
        this.sheetGenres = sheetGenres;
        this.sheetRating = sheetRating;
        this.sheetRuntime = sheetRuntime;
        this.sheetSynopsis = sheetSynopsis;
        this.sheetTitle = sheetTitle;
        this.sheetYear = sheetYear;
        this.sheetEpisodesSectionTitle = sheetEpisodesSectionTitle;
        this.sheetSectionTitle = sheetSectionTitle;
        this.tvTabsExplain = tvTabsExplain;
    }

    /**
     * Narrows ViewBinding's View return type to NestedScrollView, so callers get the root's class
     * without casting.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        // Returns the very object handed to bind; the cast there does not copy it.
        return rootView;
    }

    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogMovieDetailsBinding bind(@NonNull View rootView) {
        // i is updated just before each lookup. If, say, sheetIvPoster's lookup, the sixth,
        // returns null, i still holds that sixth ID when the throw runs.
        int i = 2131230874;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131230874);
        if (imageButton != null) {
            i = 2131230958;
            Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230958);
            if (button != null) {
                i = 2131230959;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131230959);
                if (button2 != null) {
                    i = 2131231097;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131231097);
                    if (button3 != null) {
                        i = 2131231358;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131231358);
                        if (imageView != null) {
                            i = 2131231359;
                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, 2131231359);
                            if (imageView2 != null) {
                                i = 2131231413;
                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231413);
                                if (linearLayout != null) {
                                    i = 2131231439;
                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231439);
                                    if (linearLayout2 != null) {
                                        i = 2131231440;
                                        LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231440);
                                        if (linearLayout3 != null) {
                                            i = 2131231466;
                                            LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231466);
                                            if (linearLayout4 != null) {
                                                i = 2131231467;
                                                LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231467);
                                                if (linearLayout5 != null) {
                                                    i = 2131231597;
                                                    // The ProgressBar check splits the LinearLayouts
                                                    // from the RecyclerViews; a missing ProgressBar
                                                    // stops bind before either RecyclerView is searched
                                                    // for.
                                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131231597);
                                                    if (progressBar != null) {
                                                        i = 2131231626;
                                                        // Casting to RecyclerView needs the layout to
                                                        // declare the AndroidX RecyclerView class, or a
                                                        // subclass, under this ID.
                                                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131231626);
                                                        if (recyclerView != null) {
                                                            i = 2131231635;
                                                            RecyclerView recyclerView2 = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131231635);
                                                            if (recyclerView2 != null) {
                                                                i = 2131231646;
                                                                // The HorizontalScrollView lookups are separate from
                                                                // the NestedScrollView root cast; the root itself is
                                                                // never searched for by ID.
                                                                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, 2131231646);
                                                                if (horizontalScrollView != null) {
                                                                    i = 2131231653;
                                                                    HorizontalScrollView horizontalScrollView2 = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, 2131231653);
                                                                    if (horizontalScrollView2 != null) {
                                                                        i = 2131231817;
                                                                        // The nine TextView lookups come last, so a layout
                                                                        // missing only a text view still fails after every
                                                                        // other view has been found.
                                                                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231817);
                                                                        if (textView != null) {
                                                                            i = 2131231818;
                                                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231818);
                                                                            if (textView2 != null) {
                                                                                i = 2131231819;
                                                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, 2131231819);
                                                                                if (textView3 != null) {
                                                                                    i = 2131231820;
                                                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, 2131231820);
                                                                                    if (textView4 != null) {
                                                                                        i = 2131231821;
                                                                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, 2131231821);
                                                                                        if (textView5 != null) {
                                                                                            i = 2131231822;
                                                                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, 2131231822);
                                                                                            if (textView6 != null) {
                                                                                                i = 2131231888;
                                                                                                TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, 2131231888);
                                                                                                if (textView7 != null) {
                                                                                                    i = 2131231898;
                                                                                                    TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, 2131231898);
                                                                                                    if (textView8 != null) {
                                                                                                        i = 2131231948;
                                                                                                        TextView textView9 = (TextView) ViewBindings.findChildViewById(rootView, 2131231948);
                                                                                                        if (textView9 != null) {
                                                                                                            // Reached after all twenty-five lookups succeed. The
                                                                                                            // cast needs the view given to bind to be a
                                                                                                            // NestedScrollView and throws ClassCastException
                                                                                                            // otherwise.
                                                                                                            NestedScrollView rootScrollView = (NestedScrollView) rootView;
                                                                                                            // Locals are passed in constructor order. Swapping
                                                                                                            // two of the same type, for example the poster and
                                                                                                            // backdrop, would still compile but bind the wrong
                                                                                                            // view.
                                                                                                            return new DialogMovieDetailsBinding(rootScrollView, imageButton, button, button2, button3, imageView, imageView2, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, progressBar, recyclerView, recyclerView2, horizontalScrollView, horizontalScrollView2, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed lookup comes here, and the message carries the resource name of the ID in i.
        // The exception is a NullPointerException though nothing was dereferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static DialogMovieDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent: the root is not attached and gets no parent-supplied layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMovieDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false in every case, so the return value is the NestedScrollView
        // root that bind casts. With attach true, the inflater would return parent instead.
        View root = inflater.inflate(R.layout.dialog_movie_details, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            // The root joins parent before bind runs, so if bind throws, the view stays attached.
            parent.addView(root);
        }
        // The returned binding refers to the views of this freshly inflated tree.
        return bind(root);
    }
}
