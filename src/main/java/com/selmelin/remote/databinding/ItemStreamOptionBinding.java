/*
 * Checks that a stream-option card holds a badge, a content container and six text labels, and
 * that its root is an androidx CardView, then returns a binding. The inflate overloads inflate
 * item_stream_option, attach it to a parent when asked, and call bind. bind walks the eight IDs in
 * a fixed order and names the first missing one.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemStreamOptionBinding {
  @NonNull
  public static ItemStreamOptionBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.badge_best;
      TextView badgeBest = ViewBindings.findChildViewById(rootView, id);
      if (badgeBest == null) {
        break missingId;
      }

      // The cast follows the badge_best lookup. A missing badge gives the missing-view error,
      // while a non-CardView root with the badge present fails here with ClassCastException.
      CardView rootView2 = (CardView) rootView;

      id = R.id.content_container;
      // content_container must be a LinearLayout or one of its subclasses; any other group type
      // fails this assignment.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.tv_app;
      TextView tvApp = ViewBindings.findChildViewById(rootView, id);
      if (tvApp == null) {
        break missingId;
      }

      id = R.id.tv_hdr;
      TextView tvHdr = ViewBindings.findChildViewById(rootView, id);
      if (tvHdr == null) {
        break missingId;
      }

      id = R.id.tv_quality_badge;
      TextView tvQualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityBadge == null) {
        break missingId;
      }

      id = R.id.tv_size_item;
      TextView tvSizeItem = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeItem == null) {
        break missingId;
      }

      id = R.id.tv_speed_eta;
      TextView tvSpeedEta = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedEta == null) {
        break missingId;
      }

      id = R.id.tv_title_item;
      TextView tvTitleItem = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleItem == null) {
        break missingId;
      }

      // Only reached when all eight lookups succeed. None of the found views go into the returned
      // object.
      return new ItemStreamOptionBinding();
    }
    // For example, a layout lacking only tv_speed_eta produces
    // "com.selmelin.remote:id/tv_speed_eta".
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemStreamOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the card root is returned rather than the parent.
    View root = inflater.inflate(R.layout.item_stream_option, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException before the card can be checked.
      parent.addView(root);
    }
    return bind(root);
  }
}
