/*
 * Checks that the dialog_purchase_license layout holds every required view, either on a freshly
 * inflated root through inflate or on an existing root through bind. bind looks up 15 child views
 * in a fixed order and throws, naming the first one it cannot find. It returns an instance of this
 * fieldless class only when all 15 are present.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogPurchaseLicenseBinding {

  public static DialogPurchaseLicenseBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_purchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.btn_close;
      // btn_close is typed ImageButton, which extends ImageView, not Button. The layout must
      // declare it as an ImageButton or subclass, or this unchecked cast throws
      // ClassCastException.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a LinearLayout throws
      // ClassCastException after the first four views are found but before pin_input and the views
      // after it are checked. Moving the cast changes which error a broken layout reports.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.pin_input;
      EditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.pin_layout;
      LinearLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.welcome_text;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      id = R.id.pin_text;
      TextView pinText = ViewBindings.findChildViewById(rootView, id);
      if (pinText == null) {
        break missingId;
      }

      id = R.id.purchase_status;
      TextView purchaseStatus = ViewBindings.findChildViewById(rootView, id);
      if (purchaseStatus == null) {
        break missingId;
      }

      id = R.id.telegram_prompt;
      TextView telegramPrompt = ViewBindings.findChildViewById(rootView, id);
      if (telegramPrompt == null) {
        break missingId;
      }

      id = R.id.telegram_text;
      TextView telegramText = ViewBindings.findChildViewById(rootView, id);
      if (telegramText == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.trial_text;
      TextView trialText = ViewBindings.findChildViewById(rootView, id);
      if (trialText == null) {
        break missingId;
      }

      // Reached only when all 15 lookups have succeeded and the root cast has passed.
      return new DialogPurchaseLicenseBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogPurchaseLicenseBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogPurchaseLicenseBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, then attached by hand, so a missing view throws only after the root may
    // already have been added to parent.
    View root = inflater.inflate(R.layout.dialog_purchase_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
