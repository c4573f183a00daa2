/*
 * Checks that a floating deck panel view holds eight required children and returns a binding for
 * it. Both inflate overloads build the item_floating_deck_panel layout, optionally add it to a
 * parent, then pass the root to bind, so every path ends in the same check. bind looks the IDs up
 * in a fixed order and stops at the first one it cannot find. The root itself must also be a
 * LinearLayout.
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


public final class ItemFloatingDeckPanelBinding {
  @NonNull
  public static ItemFloatingDeckPanelBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_cycle_fit;
      Button btnCycleFit = ViewBindings.findChildViewById(rootView, id);
      if (btnCycleFit == null) {
        break missingId;
      }

      // The cast runs only after btn_cycle_fit is found. A missing btn_cycle_fit therefore gives
      // the NullPointerException below, while a root that is not a LinearLayout fails here with
      // ClassCastException.
      LinearLayout rootView2 = (LinearLayout) rootView;

      id = R.id.btn_toggle_cursor;
      ImageView btnToggleCursor = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleCursor == null) {
        break missingId;
      }

      id = R.id.panel_main;
      LinearLayout panelMain = ViewBindings.findChildViewById(rootView, id);
      if (panelMain == null) {
        break missingId;
      }

      id = R.id.tv_label_fit;
      TextView tvLabelFit = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelFit == null) {
        break missingId;
      }

      id = R.id.tv_label_mode;
      TextView tvLabelMode = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelMode == null) {
        break missingId;
      }

      id = R.id.tv_label_play;
      TextView tvLabelPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelPlay == null) {
        break missingId;
      }

      id = R.id.tv_label_seek;
      TextView tvLabelSeek = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelSeek == null) {
        break missingId;
      }

      id = R.id.tv_label_volume;
      TextView tvLabelVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelVolume == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The located views are not handed to the
      // constructor, so the returned object keeps no reference to them.
      return new ItemFloatingDeckPanelBinding();
    }
    // getResourceName gives the full entry name, e.g. "com.selmelin.remote:id/panel_main" when
    // panel_main is the first child not found.
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemFloatingDeckPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFloatingDeckPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so matching layout params are built. attachToRoot stays false so
    // that inflate returns the item root rather than the parent, which is the view bind must
    // check.
    View root = inflater.inflate(R.layout.item_floating_deck_panel, parent, false);
    if (attachToParent) {
      // Passing true with a null parent fails here with NullPointerException. The view is added
      // before bind runs, so if bind throws, the view stays attached.
      parent.addView(root);
    }
    return bind(root);
  }
}
