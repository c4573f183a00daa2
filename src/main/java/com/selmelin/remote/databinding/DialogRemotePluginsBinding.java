/*
 * Checks the dialog_remote_plugins layout. bind requires 11 child views: an icon, four Buttons, an
 * EditText, a layout, two progress bars, a RecyclerView and a title. It throws with the name of
 * the first one it cannot find, then casts the root to LinearLayout. inflate produces the root,
 * optionally attaches it to parent, and hands it to bind, so both ways to obtain a binding run the
 * same check.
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

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogRemotePluginsBinding {

  public static DialogRemotePluginsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.plugins_icon;
      ImageView pluginsIcon = ViewBindings.findChildViewById(rootView, id);
      if (pluginsIcon == null) {
        break missingId;
      }

      id = R.id.plugins_cancel;
      Button pluginsCancel = ViewBindings.findChildViewById(rootView, id);
      if (pluginsCancel == null) {
        break missingId;
      }

      id = R.id.plugins_confirm;
      Button pluginsConfirm = ViewBindings.findChildViewById(rootView, id);
      if (pluginsConfirm == null) {
        break missingId;
      }

      id = R.id.button_copy;
      Button buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.button_paste;
      Button buttonPaste = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaste == null) {
        break missingId;
      }

      id = R.id.edit;
      // edit must be an EditText or subclass. A plain TextView with this ID fails the cast here.
      EditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.plugins_layout;
      LinearLayout pluginsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pluginsLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar_edit;
      // progress_bar_edit and friends_progress are two separate ProgressBar lookups, and the
      // layout must contain both.
      ProgressBar progressBarEdit = ViewBindings.findChildViewById(rootView, id);
      if (progressBarEdit == null) {
        break missingId;
      }

      id = R.id.friends_progress;
      ProgressBar friendsProgress = ViewBindings.findChildViewById(rootView, id);
      if (friendsProgress == null) {
        break missingId;
      }

      id = R.id.friends;
      // friends is only checked for presence and type. bind gives it no adapter or layout manager.
      RecyclerView friends = ViewBindings.findChildViewById(rootView, id);
      if (friends == null) {
        break missingId;
      }

      id = R.id.plugins_title;
      TextView pluginsTitle = ViewBindings.findChildViewById(rootView, id);
      if (pluginsTitle == null) {
        break missingId;
      }

      // Runs after all 11 lookups, so a missing view is reported before a wrong root type.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogRemotePluginsBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRemotePluginsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRemotePluginsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false, so the return value is the layout root; parent only
    // supplies its LayoutParams until addView below.
    View root = inflater.inflate(R.layout.dialog_remote_plugins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
