/*
 * Builds a checked handle on the DNS selector popup layout. inflate turns the layout resource into
 * a view tree and hands its root to bind. bind then confirms that every required child is present:
 * the clear button, two header and info texts, nine option texts, nine row layouts, the custom
 * input field, the container and the scroll view. The ids are looked up one after another, and the
 * first absent one is converted into its resource name for the exception message. bind can also be
 * called directly on a tree inflated elsewhere, provided its root is a LinearLayout.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.selmelin.remote.R;

public final class PopupDnsSelectorBinding {
  /**
   * The lookups run in a fixed order and each one overwrites id before its null check. When
   * several views are absent, the one reported is the first in this sequence, not all of them. A
   * tree with every view present reaches the end of the labeled block and returns.
   */
  public static PopupDnsSelectorBinding bind(final View rootView) {
    // Each required child view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Breaking out of this labeled block skips the return and lands on the exception code below,
    // with id still holding the value that failed.
    missingId: {
      id = 2131230838;
      Button btnDnsClear = ViewBindings.findChildViewById(rootView, id);
      if (btnDnsClear == null) {
        break missingId;
      }

      id = 2131230900;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = 2131231161;
      TextView dnsOption1 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption1 == null) {
        break missingId;
      }

      id = 2131231162;
      TextView dnsOption2 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption2 == null) {
        break missingId;
      }

      id = 2131231163;
      TextView dnsOption3 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption3 == null) {
        break missingId;
      }

      id = 2131231164;
      TextView dnsOption4 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption4 == null) {
        break missingId;
      }

      id = 2131231165;
      TextView dnsOption5 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption5 == null) {
        break missingId;
      }

      id = 2131231166;
      TextView dnsOption6 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption6 == null) {
        break missingId;
      }

      id = 2131231167;
      TextView dnsOption7 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption7 == null) {
        break missingId;
      }

      id = 2131231168;
      TextView dnsOption8 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption8 == null) {
        break missingId;
      }

      id = 2131231169;
      TextView dnsOption9 = ViewBindings.findChildViewById(rootView, id);
      if (dnsOption9 == null) {
        break missingId;
      }

      id = 2131231279;
      EditText tvCustomDnsInput = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomDnsInput == null) {
        break missingId;
      }

      id = 2131231342;
      LinearLayout dnsRow1 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow1 == null) {
        break missingId;
      }

      id = 2131231343;
      LinearLayout dnsRow2 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow2 == null) {
        break missingId;
      }

      id = 2131231344;
      LinearLayout dnsRow3 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow3 == null) {
        break missingId;
      }

      id = 2131231345;
      LinearLayout dnsRow4 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow4 == null) {
        break missingId;
      }

      id = 2131231346;
      LinearLayout dnsRow5 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow5 == null) {
        break missingId;
      }

      id = 2131231347;
      LinearLayout dnsRow6 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow6 == null) {
        break missingId;
      }

      id = 2131231348;
      LinearLayout dnsRow7 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow7 == null) {
        break missingId;
      }

      id = 2131231349;
      LinearLayout dnsRow8 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow8 == null) {
        break missingId;
      }

      id = 2131231350;
      LinearLayout dnsRow9 = ViewBindings.findChildViewById(rootView, id);
      if (dnsRow9 == null) {
        break missingId;
      }

      id = 2131231402;
      LinearLayout dnsContainer = ViewBindings.findChildViewById(rootView, id);
      if (dnsContainer == null) {
        break missingId;
      }

      id = 2131231645;
      NestedScrollView warnScroll = ViewBindings.findChildViewById(rootView, id);
      if (warnScroll == null) {
        break missingId;
      }

      id = 2131231813;
      TextView infoText1 = ViewBindings.findChildViewById(rootView, id);
      if (infoText1 == null) {
        break missingId;
      }

      id = 2131231828;
      TextView infoText2 = ViewBindings.findChildViewById(rootView, id);
      if (infoText2 == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout; any other View type throws
      // ClassCastException here, after all the child lookups have already succeeded.
      LinearLayout rootView_ = (LinearLayout) rootView;
      return new PopupDnsSelectorBinding();
    }
    // getResourceName maps the numeric id back to its package, type and entry name, so the message
    // names the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Convenience form with no parent: nothing is attached, and the root gets no layout params
   * derived from a parent.
   */
  public static PopupDnsSelectorBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupDnsSelectorBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the popup's own root rather than the
    // parent, and bind receives that root. A non-null parent still supplies the root's layout
    // params.
    View root = inflater.inflate(R.layout.popup_dns_selector, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    // The root is added before bind runs, so a missing-view exception from bind leaves it already
    // inside the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
