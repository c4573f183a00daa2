/*
 * Checks that a resume-movie item holds a delete button, an icon and two labels, and that its root
 * is an androidx CardView, then returns a binding. The inflate overloads inflate
 * item_resume_movie, attach it on request, and pass the root to bind. bind stops at the first
 * missing ID in its list.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemResumeMovieBinding {
  @NonNull
  public static ItemResumeMovieBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_delete_resume;
      // btn_delete_resume must be an ImageButton or one of its subclasses.
      ImageButton btnDeleteResume = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteResume == null) {
        break missingId;
      }

      // The root cast follows the first lookup. A missing delete button is reported before a
      // non-CardView root fails with ClassCastException.
      CardView rootView2 = (CardView) rootView;

      id = R.id.iv_movie_icon;
      ImageView ivMovieIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMovieIcon == null) {
        break missingId;
      }

      id = R.id.tv_movie_name;
      TextView tvMovieName = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieName == null) {
        break missingId;
      }

      id = R.id.tv_position;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      return new ItemResumeMovieBinding();
    }
    // For example, a layout lacking tv_position is reported as
    // "com.selmelin.remote:id/tv_position".
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemResumeMovieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemResumeMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the card itself rather than the parent.
    View root = inflater.inflate(R.layout.item_resume_movie, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }
}
