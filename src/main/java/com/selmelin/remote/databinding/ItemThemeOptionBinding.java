/*
 * Checks that a theme-option item holds three text labels and four plain views, and that its root
 * is a LinearLayout, then returns a binding. Each inflate overload inflates item_theme_option,
 * optionally adds it to a parent, and calls bind. bind reports the first missing ID in its fixed
 * order.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemThemeOptionBinding {
  @NonNull
  public static ItemThemeOptionBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Here the cast comes before any lookup, so a root of the wrong type fails with
      // ClassCastException even when children are also missing.
      LinearLayout rootView2 = (LinearLayout) rootView;

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_bg;
      // The four view_ lookups accept any View class; only the presence of the ID is checked.
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      id = R.id.view_card;
      View viewCard = ViewBindings.findChildViewById(rootView, id);
      if (viewCard == null) {
        break missingId;
      }

      id = R.id.view_header;
      View viewHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      id = R.id.view_title;
      View viewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      // Getting here means all seven IDs were found. The binding carries none of the views.
      return new ItemThemeOptionBinding();
    }
    // For example, "com.selmelin.remote:id/view_header" when that view is the first one absent.
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemThemeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThemeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off returns the item root, which is the view bind must inspect.
    View root = inflater.inflate(R.layout.item_theme_option, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent fails here. A successful add still
      // stands even if bind throws afterwards.
      parent.addView(root);
    }
    return bind(root);
  }
}
