/*
 * Checks that a mesh peer row holds six required children and that its root is a LinearLayout,
 * then returns a binding. Each inflate path inflates item_mesh_peer, adds it to the parent only on
 * request, and then calls bind. The first missing ID, in the listed order, is named in the
 * exception.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemMeshPeerBinding {
  @NonNull
  public static ItemMeshPeerBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_disconnect_peer;
      // The result is assigned to a TextView, so a Button or any other TextView subclass passes. A
      // view of an unrelated class would fail this assignment with ClassCastException.
      TextView btnDisconnectPeer = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnectPeer == null) {
        break missingId;
      }

      id = R.id.btn_join_peer;
      TextView btnJoinPeer = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinPeer == null) {
        break missingId;
      }

      id = R.id.btn_vpn_local;
      Button btnVpnLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnVpnLocal == null) {
        break missingId;
      }

      id = R.id.btn_vpn_remote;
      Button btnVpnRemote = ViewBindings.findChildViewById(rootView, id);
      if (btnVpnRemote == null) {
        break missingId;
      }

      id = R.id.tv_peer_address;
      TextView tvPeerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvPeerAddress == null) {
        break missingId;
      }

      id = R.id.tv_peer_name;
      TextView tvPeerName = ViewBindings.findChildViewById(rootView, id);
      if (tvPeerName == null) {
        break missingId;
      }

      // The root is cast only after all six lookups. A missing child is therefore reported even
      // when the root has the wrong type.
      LinearLayout rootView2 = (LinearLayout) rootView;

      // Getting here proves only that the views exist; nothing about their content or visibility
      // is checked.
      return new ItemMeshPeerBinding();
    }
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemMeshPeerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeshPeerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off means the inflater returns the row root itself, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.item_mesh_peer, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException before bind is reached.
      parent.addView(root);
    }
    return bind(root);
  }
}
