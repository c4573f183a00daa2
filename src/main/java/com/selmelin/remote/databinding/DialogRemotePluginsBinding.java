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

import views.HidConnectionState;

/**
 * Binding for R.layout.dialog_remote_plugins. bind returns an instance only when all eleven
 * required children are present.
 */
public final class DialogRemotePluginsBinding {

  /**
   * Lookups stop at the first null. `id` then holds that view's ID, and the shared throw below
   * names it. Views after it in this order go unchecked.
   */
  public static DialogRemotePluginsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.plugins_icon;
      ImageView pluginsIcon = HidConnectionState.findChildViewById(rootView, id);
      if (pluginsIcon == null) {
        break missingId;
      }

      id = R.id.plugins_cancel;
      Button pluginsCancel = HidConnectionState.findChildViewById(rootView, id);
      if (pluginsCancel == null) {
        break missingId;
      }

      id = R.id.plugins_confirm;
      Button pluginsConfirm = HidConnectionState.findChildViewById(rootView, id);
      if (pluginsConfirm == null) {
        break missingId;
      }

      id = R.id.button_copy;
      Button buttonCopy = HidConnectionState.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.button_paste;
      Button buttonPaste = HidConnectionState.findChildViewById(rootView, id);
      if (buttonPaste == null) {
        break missingId;
      }

      id = R.id.edit;
      EditText edit = HidConnectionState.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.plugins_layout;
      LinearLayout pluginsLayout = HidConnectionState.findChildViewById(rootView, id);
      if (pluginsLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar_edit;
      ProgressBar progressBarEdit = HidConnectionState.findChildViewById(rootView, id);
      if (progressBarEdit == null) {
        break missingId;
      }

      id = R.id.friends_progress;
      ProgressBar friendsProgress = HidConnectionState.findChildViewById(rootView, id);
      if (friendsProgress == null) {
        break missingId;
      }

      id = R.id.friends;
      RecyclerView friends = HidConnectionState.findChildViewById(rootView, id);
      if (friends == null) {
        break missingId;
      }

      id = R.id.plugins_title;
      TextView pluginsTitle = HidConnectionState.findChildViewById(rootView, id);
      if (pluginsTitle == null) {
        break missingId;
      }

      // Comes after every child lookup. A root that is not a LinearLayout fails here with
      // ClassCastException.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogRemotePluginsBinding();
    }
    // Resolves the failed int ID to "package:id/name" so the message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRemotePluginsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflated with attachToRoot false and added to parent only when attachToParent is true. That
   * case needs a non-null parent, and a failing bind leaves the root attached.
   */
  public static DialogRemotePluginsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_remote_plugins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
