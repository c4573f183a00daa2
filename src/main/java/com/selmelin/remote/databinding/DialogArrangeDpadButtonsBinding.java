/*
 * Gives typed, direct access to the views of the dialog_arrange_dpad_buttons layout, so callers
 * need no lookups of their own. Both inflate methods inflate that layout and hand its root to
 * bind. bind looks up thirty-three descendants by numeric ID in a fixed order, casts each to its
 * widget class, and passes them with the root to the private constructor. The constructor stores
 * them in final fields, so a binding keeps pointing at the same views for its whole life. getRoot
 * returns the root LinearLayout, and every field is non-null because bind throws rather than build
 * a binding with a gap.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;


/**
 * Implements ViewBinding so code that only knows that interface can still reach the root. The
 * constructor is private, so instances come only from bind or from the inflate methods, which go
 * through bind.
 */
public final class DialogArrangeDpadButtonsBinding implements ViewBinding {
    /**
     * The same view object that was passed to bind, cast to LinearLayout; it is private and
     * reached only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Filled by the first lookup in bind, and the only ImageView in this binding.
     */
    @NonNull
    public final ImageView arrangeDpadClose;

    /**
     * First of fourteen move buttons. bind fills them in declaration order, from this field
     * through arrangeDpadMove5Up, using its locals button to button14.
     */
    @NonNull
    public final Button arrangeDpadMove0Right;

    /**
     * Slot 0 has only Right and Down buttons here, slots 1 and 4 have three each, and the other
     * four slots have two each. Code that walks all six slots cannot assume one fixed set of
     * directions.
     */
    @NonNull
    public final Button arrangeDpadMove0Down;

    @NonNull
    public final Button arrangeDpadMove1Left;

    @NonNull
    public final Button arrangeDpadMove1Right;

    @NonNull
    public final Button arrangeDpadMove1Down;

    @NonNull
    public final Button arrangeDpadMove2Left;

    @NonNull
    public final Button arrangeDpadMove2Down;

    /**
     * Slots 3 to 5 have Up buttons and no Down button, the reverse of slots 0 to 2, as the field
     * set shows.
     */
    @NonNull
    public final Button arrangeDpadMove3Up;

    @NonNull
    public final Button arrangeDpadMove3Right;

    /**
     * Left buttons exist for slots 1, 2, 4 and 5, and Right buttons for slots 0, 1, 3 and 4, so
     * only slots 1 and 4 carry both.
     */
    @NonNull
    public final Button arrangeDpadMove4Left;

    @NonNull
    public final Button arrangeDpadMove4Right;

    @NonNull
    public final Button arrangeDpadMove4Up;

    /**
     * Slot 5 has only Left and Up, the mirror of slot 0's Right and Down.
     */
    @NonNull
    public final Button arrangeDpadMove5Left;

    @NonNull
    public final Button arrangeDpadMove5Up;

    /**
     * First of four preset buttons, filled in the order Default, Nav, Volume, Mixed from bind's
     * button15 to button18.
     */
    @NonNull
    public final Button arrangeDpadPresetDefault;

    @NonNull
    public final Button arrangeDpadPresetNav;

    @NonNull
    public final Button arrangeDpadPresetVolume;

    @NonNull
    public final Button arrangeDpadPresetMixed;

    /**
     * Filled from button19; arrangeDpadSave, from button20, is the last of the twenty Button
     * fields.
     */
    @NonNull
    public final Button arrangeDpadReset;

    @NonNull
    public final Button arrangeDpadSave;

    /**
     * First of six slot containers, numbered 0 to 5 like the move buttons and labels. These are
     * separate LinearLayouts inside the root, filled from linearLayout to linearLayout6.
     */
    @NonNull
    public final LinearLayout arrangeDpadSlot0;

    @NonNull
    public final LinearLayout arrangeDpadSlot1;

    @NonNull
    public final LinearLayout arrangeDpadSlot2;

    @NonNull
    public final LinearLayout arrangeDpadSlot3;

    @NonNull
    public final LinearLayout arrangeDpadSlot4;

    @NonNull
    public final LinearLayout arrangeDpadSlot5;

    /**
     * First of six labels, one per slot index, filled from textView to textView6, the last group
     * bind looks up.
     */
    @NonNull
    public final TextView arrangeDpadLabel0;

    @NonNull
    public final TextView arrangeDpadLabel1;

    @NonNull
    public final TextView arrangeDpadLabel2;

    @NonNull
    public final TextView arrangeDpadLabel3;

    @NonNull
    public final TextView arrangeDpadLabel4;

    /**
     * Filled by the final lookup in bind; once this view is found, every check has passed and the
     * binding is built.
     */
    @NonNull
    public final TextView arrangeDpadLabel5;

    /**
     * Stores each argument with no checks of its own, so the non-null promise rests on bind, its
     * only caller. The parameter order must line up with both the field list and the arguments in
     * bind's constructor call.
     */
    private DialogArrangeDpadButtonsBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrangeDpadClose, @NonNull Button arrangeDpadMove0Right, @NonNull Button arrangeDpadMove0Down, @NonNull Button arrangeDpadMove1Left, @NonNull Button arrangeDpadMove1Right, @NonNull Button arrangeDpadMove1Down, @NonNull Button arrangeDpadMove2Left, @NonNull Button arrangeDpadMove2Down, @NonNull Button arrangeDpadMove3Up, @NonNull Button arrangeDpadMove3Right, @NonNull Button arrangeDpadMove4Left, @NonNull Button arrangeDpadMove4Right, @NonNull Button arrangeDpadMove4Up, @NonNull Button arrangeDpadMove5Left, @NonNull Button arrangeDpadMove5Up, @NonNull Button arrangeDpadPresetDefault, @NonNull Button arrangeDpadPresetNav, @NonNull Button arrangeDpadPresetVolume, @NonNull Button arrangeDpadPresetMixed, @NonNull Button arrangeDpadReset, @NonNull Button arrangeDpadSave, @NonNull LinearLayout arrangeDpadSlot0, @NonNull LinearLayout arrangeDpadSlot1, @NonNull LinearLayout arrangeDpadSlot2, @NonNull LinearLayout arrangeDpadSlot3, @NonNull LinearLayout arrangeDpadSlot4, @NonNull LinearLayout arrangeDpadSlot5, @NonNull TextView arrangeDpadLabel0, @NonNull TextView arrangeDpadLabel1, @NonNull TextView arrangeDpadLabel2, @NonNull TextView arrangeDpadLabel3, @NonNull TextView arrangeDpadLabel4, @NonNull TextView arrangeDpadLabel5) {
        this.rootView = rootView;
        this.arrangeDpadClose = arrangeDpadClose;
        this.arrangeDpadMove0Right = arrangeDpadMove0Right;
        this.arrangeDpadMove0Down = arrangeDpadMove0Down;
        this.arrangeDpadMove1Left = arrangeDpadMove1Left;
        this.arrangeDpadMove1Right = arrangeDpadMove1Right;
        this.arrangeDpadMove1Down = arrangeDpadMove1Down;
        this.arrangeDpadMove2Left = arrangeDpadMove2Left;
        this.arrangeDpadMove2Down = arrangeDpadMove2Down;
        this.arrangeDpadMove3Up = arrangeDpadMove3Up;
        this.arrangeDpadMove3Right = arrangeDpadMove3Right;
        this.arrangeDpadMove4Left = arrangeDpadMove4Left;
        this.arrangeDpadMove4Right = arrangeDpadMove4Right;
        this.arrangeDpadMove4Up = arrangeDpadMove4Up;
        this.arrangeDpadMove5Left = arrangeDpadMove5Left;
        this.arrangeDpadMove5Up = arrangeDpadMove5Up;
        this.arrangeDpadPresetDefault = arrangeDpadPresetDefault;
        this.arrangeDpadPresetNav = arrangeDpadPresetNav;
        this.arrangeDpadPresetVolume = arrangeDpadPresetVolume;
        this.arrangeDpadPresetMixed = arrangeDpadPresetMixed;
        this.arrangeDpadReset = arrangeDpadReset;
        this.arrangeDpadSave = arrangeDpadSave;
        // The six slots are assigned after all twenty buttons, matching where linearLayout to
        // linearLayout6 sit in bind's argument list.
        this.arrangeDpadSlot0 = arrangeDpadSlot0;
        this.arrangeDpadSlot1 = arrangeDpadSlot1;
        this.arrangeDpadSlot2 = arrangeDpadSlot2;
        this.arrangeDpadSlot3 = arrangeDpadSlot3;
        this.arrangeDpadSlot4 = arrangeDpadSlot4;
        this.arrangeDpadSlot5 = arrangeDpadSlot5;
        // Labels come last, matching textView to textView6 at the end of bind's argument list.
        this.arrangeDpadLabel0 = arrangeDpadLabel0;
        this.arrangeDpadLabel1 = arrangeDpadLabel1;
        this.arrangeDpadLabel2 = arrangeDpadLabel2;
        this.arrangeDpadLabel3 = arrangeDpadLabel3;
        this.arrangeDpadLabel4 = arrangeDpadLabel4;
        this.arrangeDpadLabel5 = arrangeDpadLabel5;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers get the root's class
     * without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the very object given to bind; the cast in bind does not copy it.
        return rootView;
    }

    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogArrangeDpadButtonsBinding bind(@NonNull View rootView) {
        // i is set to each ID just before its lookup, so when a lookup returns null and control
        // falls out of the nested ifs, i still holds that ID. For example, if the first three
        // lookups succeed and the fourth returns null, i holds the fourth ID and the throw at the
        // end names that resource.
        int i = 2131230869;
        // findChildViewById searches below rootView, not rootView itself. The cast assumes the
        // layout gives this ID an ImageView; a different class would throw ClassCastException
        // instead of the missing-view error.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131230869);
        if (imageView != null) {
            i = 2131230909;
            // Twenty Button lookups run from here to button20, and their order alone decides which
            // public field each one ends up in.
            Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230909);
            if (button != null) {
                i = 2131230910;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131230910);
                if (button2 != null) {
                    i = 2131230911;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131230911);
                    if (button3 != null) {
                        i = 2131230912;
                        Button button4 = (Button) ViewBindings.findChildViewById(rootView, 2131230912);
                        if (button4 != null) {
                            i = 2131230913;
                            Button button5 = (Button) ViewBindings.findChildViewById(rootView, 2131230913);
                            if (button5 != null) {
                                i = 2131230914;
                                Button button6 = (Button) ViewBindings.findChildViewById(rootView, 2131230914);
                                if (button6 != null) {
                                    i = 2131230915;
                                    Button button7 = (Button) ViewBindings.findChildViewById(rootView, 2131230915);
                                    if (button7 != null) {
                                        i = 2131230916;
                                        Button button8 = (Button) ViewBindings.findChildViewById(rootView, 2131230916);
                                        if (button8 != null) {
                                            i = 2131230917;
                                            Button button9 = (Button) ViewBindings.findChildViewById(rootView, 2131230917);
                                            if (button9 != null) {
                                                i = 2131230918;
                                                Button button10 = (Button) ViewBindings.findChildViewById(rootView, 2131230918);
                                                if (button10 != null) {
                                                    i = 2131230919;
                                                    Button button11 = (Button) ViewBindings.findChildViewById(rootView, 2131230919);
                                                    if (button11 != null) {
                                                        i = 2131230920;
                                                        Button button12 = (Button) ViewBindings.findChildViewById(rootView, 2131230920);
                                                        if (button12 != null) {
                                                            i = 2131230921;
                                                            Button button13 = (Button) ViewBindings.findChildViewById(rootView, 2131230921);
                                                            if (button13 != null) {
                                                                i = 2131230922;
                                                                Button button14 = (Button) ViewBindings.findChildViewById(rootView, 2131230922);
                                                                if (button14 != null) {
                                                                    i = 2131230992;
                                                                    // A missing preset button ends the chain here, after
                                                                    // all fourteen move buttons have already been found.
                                                                    Button button15 = (Button) ViewBindings.findChildViewById(rootView, 2131230992);
                                                                    if (button15 != null) {
                                                                        i = 2131230993;
                                                                        Button button16 = (Button) ViewBindings.findChildViewById(rootView, 2131230993);
                                                                        if (button16 != null) {
                                                                            i = 2131230994;
                                                                            Button button17 = (Button) ViewBindings.findChildViewById(rootView, 2131230994);
                                                                            if (button17 != null) {
                                                                                i = 2131230995;
                                                                                Button button18 = (Button) ViewBindings.findChildViewById(rootView, 2131230995);
                                                                                if (button18 != null) {
                                                                                    i = 2131231017;
                                                                                    Button button19 = (Button) ViewBindings.findChildViewById(rootView, 2131231017);
                                                                                    if (button19 != null) {
                                                                                        i = 2131231029;
                                                                                        Button button20 = (Button) ViewBindings.findChildViewById(rootView, 2131231029);
                                                                                        if (button20 != null) {
                                                                                            i = 2131231119;
                                                                                            // The slot lookups start here; if any one is
                                                                                            // missing, the chain stops before any label is
                                                                                            // looked up.
                                                                                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231119);
                                                                                            if (linearLayout != null) {
                                                                                                i = 2131231120;
                                                                                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231120);
                                                                                                if (linearLayout2 != null) {
                                                                                                    i = 2131231121;
                                                                                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231121);
                                                                                                    if (linearLayout3 != null) {
                                                                                                        i = 2131231122;
                                                                                                        LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231122);
                                                                                                        if (linearLayout4 != null) {
                                                                                                            i = 2131231123;
                                                                                                            LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231123);
                                                                                                            if (linearLayout5 != null) {
                                                                                                                i = 2131231124;
                                                                                                                LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231124);
                                                                                                                if (linearLayout6 != null) {
                                                                                                                    i = 2131231838;
                                                                                                                    // Label lookups: a layout that has all six slots but
                                                                                                                    // lacks a label still fails, with i naming that
                                                                                                                    // label's ID.
                                                                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231838);
                                                                                                                    if (textView != null) {
                                                                                                                        i = 2131231839;
                                                                                                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231839);
                                                                                                                        if (textView2 != null) {
                                                                                                                            i = 2131231840;
                                                                                                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, 2131231840);
                                                                                                                            if (textView3 != null) {
                                                                                                                                i = 2131231841;
                                                                                                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, 2131231841);
                                                                                                                                if (textView4 != null) {
                                                                                                                                    i = 2131231842;
                                                                                                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, 2131231842);
                                                                                                                                    if (textView5 != null) {
                                                                                                                                        i = 2131231843;
                                                                                                                                        TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, 2131231843);
                                                                                                                                        if (textView6 != null) {
                                                                                                                                            // Reached only when all thirty-three lookups
                                                                                                                                            // returned non-null. The cast requires the view
                                                                                                                                            // given to bind to be a LinearLayout and throws
                                                                                                                                            // ClassCastException otherwise.
                                                                                                                                            LinearLayout rootLayout = (LinearLayout) rootView;
                                                                                                                                            // Locals are passed in constructor order; two locals
                                                                                                                                            // of the same type swapped here would still compile
                                                                                                                                            // but attach the wrong view to a field.
                                                                                                                                            return new DialogArrangeDpadButtonsBinding(rootLayout, imageView, button, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, button13, button14, button15, button16, button17, button18, button19, button20, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6, textView, textView2, textView3, textView4, textView5, textView6);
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
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every null lookup leads here, and getResourceName turns the ID in i into its full
        // package:type/entry name for the message. The exception is a NullPointerException
        // although nothing was dereferenced, so callers handling missing views must catch that
        // type.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * Convenience form with no parent: the root gets no layout parameters from a container and is
     * left unattached.
     */
    @NonNull
    public static DialogArrangeDpadButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach false whatever attachToParent is, then adds the view by hand
     * afterwards. Inflating with attach true would return the parent, and bind would then search
     * and cast the wrong view as root.
     */
    @NonNull
    public static DialogArrangeDpadButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent, even unattached, lets the inflater create layout parameters for the root
        // that suit that parent.
        View root = inflater.inflate(R.layout.dialog_arrange_dpad_buttons, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            // The root is added before bind runs, so if bind then throws, the inflated view stays
            // in parent.
            parent.addView(root);
        }
        // Binding happens last, on the freshly inflated root, so the returned fields point into
        // the tree just created.
        return bind(root);
    }
}
