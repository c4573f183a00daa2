/*
 * Verifies and inflates the plugin selector popup. inflate builds the layout and passes its root
 * to bind, which requires eight children: the active row with its name, a clear control, the
 * header, the list inside its scroll view, and the details and status texts. The first id that
 * cannot be found is turned into its resource name and thrown in a NullPointerException; otherwise
 * a binding is returned.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.selmelin.remote.R;

public final class PopupPluginSelectorBinding {
  public static PopupPluginSelectorBinding bind(final View rootView) {
    // Each required child view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131230947;
      TextView activeName = ViewBindings.findChildViewById(rootView, id);
      if (activeName == null) {
        break missingId;
      }

      id = 2131230989;
      // The typed assignment means the element with this id only has to be a TextView or a
      // subclass; a view of another type throws ClassCastException instead of the missing-view
      // error.
      TextView btnPluginClear = ViewBindings.findChildViewById(rootView, id);
      if (btnPluginClear == null) {
        break missingId;
      }

      id = 2131231170;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = 2131231355;
      LinearLayout pluginActiveRow = ViewBindings.findChildViewById(rootView, id);
      if (pluginActiveRow == null) {
        break missingId;
      }

      id = 2131231428;
      LinearLayout pluginList = ViewBindings.findChildViewById(rootView, id);
      if (pluginList == null) {
        break missingId;
      }

      id = 2131231651;
      NestedScrollView pluginScroll = ViewBindings.findChildViewById(rootView, id);
      if (pluginScroll == null) {
        break missingId;
      }

      id = 2131231897;
      TextView tvPluginDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginDetails == null) {
        break missingId;
      }

      id = 2131231907;
      TextView tvPluginStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginStatus == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after every child
      // check has passed.
      LinearLayout rootView_ = (LinearLayout) rootView;
      return new PopupPluginSelectorBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PopupPluginSelectorBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupPluginSelectorBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot stays false so inflate returns the popup root for bind. When attachToParent is
    // true the parent must be non-null, and it receives the root before bind checks its children.
    View root = inflater.inflate(R.layout.popup_plugin_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
