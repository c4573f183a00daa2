/*
 * Checks the dialog_rearrange_sections layout. bind requires a delete ImageView, four Buttons and
 * a rearrange_sections LinearLayout under a LinearLayout root, and it throws naming the first
 * missing ID in lookup order. inflate inflates the layout, attaches it to parent only when asked,
 * then runs the same check, so both ways to obtain a binding enforce the same requirements.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogRearrangeSectionsBinding {

  public static DialogRearrangeSectionsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.sections_delete;
      // sections_delete only has to be an ImageView or subclass. The four controls that follow
      // must be Buttons.
      ImageView sectionsDelete = ViewBindings.findChildViewById(rootView, id);
      if (sectionsDelete == null) {
        break missingId;
      }

      id = R.id.sections_cancel;
      Button sectionsCancel = ViewBindings.findChildViewById(rootView, id);
      if (sectionsCancel == null) {
        break missingId;
      }

      id = R.id.sections_confirm;
      Button sectionsConfirm = ViewBindings.findChildViewById(rootView, id);
      if (sectionsConfirm == null) {
        break missingId;
      }

      id = R.id.btn_revert;
      Button btnRevert = ViewBindings.findChildViewById(rootView, id);
      if (btnRevert == null) {
        break missingId;
      }

      id = R.id.btn_set_default;
      Button btnSetDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnSetDefault == null) {
        break missingId;
      }

      id = R.id.rearrange_sections;
      // rearrange_sections is required to be a LinearLayout. bind checks that it exists and has
      // this type, not what it contains.
      LinearLayout rearrangeSections = ViewBindings.findChildViewById(rootView, id);
      if (rearrangeSections == null) {
        break missingId;
      }

      // Runs after all six lookups. A root of any other type throws ClassCastException only once
      // every child view has been found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogRearrangeSectionsBinding();
    }
    // The int ID is turned back into "package:id/name" so the message names the absent view, e.g.
    // "com.selmelin.remote:id/btn_revert".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRearrangeSectionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRearrangeSectionsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated unattached and added to parent by hand before bind, so a missing view
    // throws after the attach has already happened.
    View root = inflater.inflate(R.layout.dialog_rearrange_sections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
