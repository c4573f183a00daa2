/*
 * Holds typed references to the views of the dialog_parental_controls layout, so callers reach
 * each widget through a field instead of looking it up by ID. There are two ways to get a binding:
 * inflate inflates the layout and hands its root to bind, or a caller runs bind on a root that is
 * already inflated. bind looks up all 42 required child views in a fixed order and stops at the
 * first one that is absent, throwing with that view's resource name. Only when every lookup
 * succeeds does it cast the root and build an instance whose fields never change afterwards.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;


/**
 * Implementing ViewBinding lets generic code call getRoot without knowing this concrete layout.
 * Every view field is public and final, so callers read widgets directly and none can be
 * reassigned once bind has built the instance.
 */
public final class DialogParentalControlsBinding implements ViewBinding {
  /**
   * Private because callers reach it through getRoot. bind casts the inflated root to
   * LinearLayout, so the layout's top element must be a LinearLayout or subclass, or binding fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field types must match the layout. If one of these IDs sits on a view that is not a Button or
   * a Button subclass, bind fails at that lookup with ClassCastException rather than with the
   * missing-view message.
   */
  @NonNull
  public final Button cancel;

  @NonNull
  public final Button clearAll;

  @NonNull
  public final Button confirm;

  @NonNull
  public final ImageView headerIcon;

  /**
   * number1 through number9, then keyBack, number0 and keyOk, keep the same order in the fields,
   * the constructor parameters, the lookups and the constructor call. Keeping these lists aligned
   * matters because two Buttons swapped in a positional argument list still compile but wire the
   * wrong key.
   */
  @NonNull
  public final Button number1;

  @NonNull
  public final Button number2;

  @NonNull
  public final Button number3;

  @NonNull
  public final Button number4;

  @NonNull
  public final Button number5;

  @NonNull
  public final Button number6;

  @NonNull
  public final Button number7;

  @NonNull
  public final Button number8;

  @NonNull
  public final Button number9;

  @NonNull
  public final Button keyBack;

  @NonNull
  public final Button number0;

  @NonNull
  public final Button keyOk;

  /**
   * The three mode Buttons and the three restriction LinearLayouts below are separate required
   * views with separate IDs. Nothing in this class links a mode button to a restriction row.
   */
  @NonNull
  public final Button modeAdult;

  @NonNull
  public final Button modeKid;

  @NonNull
  public final Button modeMedium;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final LinearLayout restrictionAdult;

  @NonNull
  public final LinearLayout restrictionKid;

  @NonNull
  public final LinearLayout restrictionMedium;

  /**
   * pinEdittext must be an EditText, while pinDots further down only needs to be a TextView. Both
   * are required, so a layout that carries only one of them cannot be bound.
   */
  @NonNull
  public final EditText pinEdittext;

  @NonNull
  public final LinearLayout pinShowHide;

  @NonNull
  public final LinearLayout privacyLayout;

  @NonNull
  public final LinearLayout restrictModeLayout;

  @NonNull
  public final LinearLayout restrictOptionsLayout;

  @NonNull
  public final ProgressBar restrictModeProgress;

  /**
   * Both RecyclerViews are bound with no adapter or layout manager. Code using this binding has to
   * attach those before either list can show items.
   */
  @NonNull
  public final RecyclerView securityRv;

  @NonNull
  public final RecyclerView updateRv;

  @NonNull
  public final TextView aboutVersionText;

  @NonNull
  public final TextView contributeText;

  @NonNull
  public final TextView creditsText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView pinDots;

  @NonNull
  public final TextView pinShowHideText;

  @NonNull
  public final TextView restrictModeLabel;

  @NonNull
  public final TextView restrictModeTitle;

  @NonNull
  public final TextView updateCheckedDate;

  @NonNull
  public final TextView updateStatus;

  @NonNull
  public final TextView updateStatusText;

  /**
   * Private, so bind is the only way to build an instance, and each argument has already been
   * checked non-null there. Many parameters share a type, so the call in bind must follow this
   * parameter order exactly; the compiler cannot catch a swapped pair.
   */
  private DialogParentalControlsBinding(@NonNull LinearLayout rootView, @NonNull Button cancel, @NonNull Button clearAll, @NonNull Button confirm, @NonNull ImageView headerIcon, @NonNull Button number1, @NonNull Button number2, @NonNull Button number3, @NonNull Button number4, @NonNull Button number5, @NonNull Button number6, @NonNull Button number7, @NonNull Button number8, @NonNull Button number9, @NonNull Button keyBack, @NonNull Button number0, @NonNull Button keyOk, @NonNull Button modeAdult, @NonNull Button modeKid, @NonNull Button modeMedium, @NonNull Button saveButton, @NonNull LinearLayout restrictionAdult, @NonNull LinearLayout restrictionKid, @NonNull LinearLayout restrictionMedium, @NonNull EditText pinEdittext, @NonNull LinearLayout pinShowHide, @NonNull LinearLayout privacyLayout, @NonNull LinearLayout restrictModeLayout, @NonNull LinearLayout restrictOptionsLayout, @NonNull ProgressBar restrictModeProgress, @NonNull RecyclerView securityRv, @NonNull RecyclerView updateRv, @NonNull TextView aboutVersionText, @NonNull TextView contributeText, @NonNull TextView creditsText, @NonNull TextView descriptionText, @NonNull TextView pinDots, @NonNull TextView pinShowHideText, @NonNull TextView restrictModeLabel, @NonNull TextView restrictModeTitle, @NonNull TextView updateCheckedDate, @NonNull TextView updateStatus, @NonNull TextView updateStatusText) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.clearAll = clearAll;
    this.confirm = confirm;
    this.headerIcon = headerIcon;
    this.number1 = number1;
    this.number2 = number2;
    this.number3 = number3;
    this.number4 = number4;
    this.number5 = number5;
    this.number6 = number6;
    this.number7 = number7;
    this.number8 = number8;
    this.number9 = number9;
    this.keyBack = keyBack;
    this.number0 = number0;
    this.keyOk = keyOk;
    this.modeAdult = modeAdult;
    this.modeKid = modeKid;
    this.modeMedium = modeMedium;
    this.saveButton = saveButton;
    this.restrictionAdult = restrictionAdult;
    this.restrictionKid = restrictionKid;
    this.restrictionMedium = restrictionMedium;
    this.pinEdittext = pinEdittext;
    this.pinShowHide = pinShowHide;
    this.privacyLayout = privacyLayout;
    this.restrictModeLayout = restrictModeLayout;
    this.restrictOptionsLayout = restrictOptionsLayout;
    this.restrictModeProgress = restrictModeProgress;
    this.securityRv = securityRv;
    this.updateRv = updateRv;
    this.aboutVersionText = aboutVersionText;
    this.contributeText = contributeText;
    this.creditsText = creditsText;
    this.descriptionText = descriptionText;
    this.pinDots = pinDots;
    this.pinShowHideText = pinShowHideText;
    this.restrictModeLabel = restrictModeLabel;
    this.restrictModeTitle = restrictModeTitle;
    this.updateCheckedDate = updateCheckedDate;
    this.updateStatus = updateStatus;
    this.updateStatusText = updateStatusText;
  }

  /**
   * Returns the same LinearLayout that bind received. This is the view to place on screen for any
   * of the bound fields to be visible.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }


  /**
   * Fails fast: each lookup either yields its view or breaks out of the labelled block, with id
   * still holding the ID just tried, so the exception names the first missing view in lookup
   * order. For example, if both clear_all and pin_dots are absent, bind stops at clear_all, the
   * second lookup, and never searches for pin_dots. Lookups search beneath rootView, so passing a
   * child of the real root can make views outside that child look missing.
   */
  public static DialogParentalControlsBinding bind(View rootView) {
    // id is declared outside the block so that its last value survives the break and reaches the
    // error path.
    int id;
    // The labelled block acts as a chain of early exits. break jumps past the return straight to
    // the throw, and the block's end can only be reached through that return.
    missingId: {
      id = R.id.cancel;
      // findChildViewById is generic in its result type, so assigning to Button performs an
      // unchecked cast. A view with this ID that is not a Button throws ClassCastException here.
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.clear_all;
      Button clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.number_1;
      Button number1 = ViewBindings.findChildViewById(rootView, id);
      if (number1 == null) {
        break missingId;
      }

      id = R.id.number_2;
      Button number2 = ViewBindings.findChildViewById(rootView, id);
      if (number2 == null) {
        break missingId;
      }

      id = R.id.number_3;
      Button number3 = ViewBindings.findChildViewById(rootView, id);
      if (number3 == null) {
        break missingId;
      }

      id = R.id.number_4;
      Button number4 = ViewBindings.findChildViewById(rootView, id);
      if (number4 == null) {
        break missingId;
      }

      id = R.id.number_5;
      Button number5 = ViewBindings.findChildViewById(rootView, id);
      if (number5 == null) {
        break missingId;
      }

      id = R.id.number_6;
      Button number6 = ViewBindings.findChildViewById(rootView, id);
      if (number6 == null) {
        break missingId;
      }

      id = R.id.number_7;
      Button number7 = ViewBindings.findChildViewById(rootView, id);
      if (number7 == null) {
        break missingId;
      }

      id = R.id.number_8;
      Button number8 = ViewBindings.findChildViewById(rootView, id);
      if (number8 == null) {
        break missingId;
      }

      id = R.id.number_9;
      Button number9 = ViewBindings.findChildViewById(rootView, id);
      if (number9 == null) {
        break missingId;
      }

      id = R.id.key_back;
      Button keyBack = ViewBindings.findChildViewById(rootView, id);
      if (keyBack == null) {
        break missingId;
      }

      id = R.id.number_0;
      Button number0 = ViewBindings.findChildViewById(rootView, id);
      if (number0 == null) {
        break missingId;
      }

      id = R.id.key_ok;
      Button keyOk = ViewBindings.findChildViewById(rootView, id);
      if (keyOk == null) {
        break missingId;
      }

      id = R.id.mode_adult;
      Button modeAdult = ViewBindings.findChildViewById(rootView, id);
      if (modeAdult == null) {
        break missingId;
      }

      id = R.id.mode_kid;
      Button modeKid = ViewBindings.findChildViewById(rootView, id);
      if (modeKid == null) {
        break missingId;
      }

      id = R.id.mode_medium;
      Button modeMedium = ViewBindings.findChildViewById(rootView, id);
      if (modeMedium == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.restriction_adult;
      LinearLayout restrictionAdult = ViewBindings.findChildViewById(rootView, id);
      if (restrictionAdult == null) {
        break missingId;
      }

      id = R.id.restriction_kid;
      LinearLayout restrictionKid = ViewBindings.findChildViewById(rootView, id);
      if (restrictionKid == null) {
        break missingId;
      }

      id = R.id.restriction_medium;
      LinearLayout restrictionMedium = ViewBindings.findChildViewById(rootView, id);
      if (restrictionMedium == null) {
        break missingId;
      }

      // The PIN entry field and the show/hide row with its text are separate lookups. Any one of
      // them missing aborts the whole bind.
      id = R.id.pin_edittext;
      EditText pinEdittext = ViewBindings.findChildViewById(rootView, id);
      if (pinEdittext == null) {
        break missingId;
      }

      id = R.id.pin_show_hide;
      LinearLayout pinShowHide = ViewBindings.findChildViewById(rootView, id);
      if (pinShowHide == null) {
        break missingId;
      }

      id = R.id.privacy_layout;
      LinearLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.restrict_mode_layout;
      LinearLayout restrictModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (restrictModeLayout == null) {
        break missingId;
      }

      id = R.id.restrict_options_layout;
      LinearLayout restrictOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (restrictOptionsLayout == null) {
        break missingId;
      }

      id = R.id.restrict_mode_progress;
      ProgressBar restrictModeProgress = ViewBindings.findChildViewById(rootView, id);
      if (restrictModeProgress == null) {
        break missingId;
      }

      id = R.id.security_rv;
      RecyclerView securityRv = ViewBindings.findChildViewById(rootView, id);
      if (securityRv == null) {
        break missingId;
      }

      id = R.id.update_rv;
      RecyclerView updateRv = ViewBindings.findChildViewById(rootView, id);
      if (updateRv == null) {
        break missingId;
      }

      id = R.id.about_version_text;
      TextView aboutVersionText = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersionText == null) {
        break missingId;
      }

      id = R.id.contribute_text;
      TextView contributeText = ViewBindings.findChildViewById(rootView, id);
      if (contributeText == null) {
        break missingId;
      }

      id = R.id.credits_text;
      TextView creditsText = ViewBindings.findChildViewById(rootView, id);
      if (creditsText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.pin_dots;
      TextView pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.pin_show_hide_text;
      TextView pinShowHideText = ViewBindings.findChildViewById(rootView, id);
      if (pinShowHideText == null) {
        break missingId;
      }

      id = R.id.restrict_mode_label;
      TextView restrictModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (restrictModeLabel == null) {
        break missingId;
      }

      id = R.id.restrict_mode_title;
      TextView restrictModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (restrictModeTitle == null) {
        break missingId;
      }

      id = R.id.update_checked_date;
      TextView updateCheckedDate = ViewBindings.findChildViewById(rootView, id);
      if (updateCheckedDate == null) {
        break missingId;
      }

      id = R.id.update_status;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      id = R.id.update_status_text;
      TextView updateStatusText = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusText == null) {
        break missingId;
      }

      // This cast runs only after all 42 lookups have succeeded, so a missing view is reported
      // before a wrong root type. A root that is not a LinearLayout throws ClassCastException
      // here.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // The arguments map one to one onto the constructor parameters in the order they are
      // declared.
      return new DialogParentalControlsBinding(rootLayout, cancel, clearAll, confirm, headerIcon, number1, number2, number3, number4, number5, number6, number7, number8, number9, keyBack, number0, keyOk, modeAdult, modeKid, modeMedium, saveButton, restrictionAdult, restrictionKid, restrictionMedium, pinEdittext, pinShowHide, privacyLayout, restrictModeLayout, restrictOptionsLayout, restrictModeProgress, securityRv, updateRv, aboutVersionText, contributeText, creditsText, descriptionText, pinDots, pinShowHideText, restrictModeLabel, restrictModeTitle, updateCheckedDate, updateStatus, updateStatusText);
    }
    // Reached only by a break, so `id` is the failed lookup. getResourceName gives the full
    // "package:type/entry" form, e.g. "com.selmelin.remote:id/pin_dots" when pin_dots is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent and no attachment. With a null parent, LayoutInflater cannot build
   * layout params for the root, so layout_width and layout_height on the root element are ignored
   * until the caller adds the view somewhere.
   */
  public static DialogParentalControlsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because addView is called on parent
   * directly.
   */
  public static DialogParentalControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always passes attachToRoot as false, so inflate returns the layout's own root rather than
    // parent, while parent still supplies the root's LayoutParams. Attaching is then done by hand,
    // so bind always receives the layout root.
    View root = inflater.inflate(R.layout.dialog_parental_controls, parent, false);
    if (attachToParent) {
      // addView appends the root as parent's last child. It runs before bind, so if a view is
      // missing, bind throws after the root is already part of parent's hierarchy.
      parent.addView(root);
    }
    return bind(root);
  }
}
