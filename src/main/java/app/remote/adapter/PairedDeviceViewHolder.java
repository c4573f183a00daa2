/*
 * Caches the views of one paired-device row, looked up by id once per holder so
 * PairedDeviceAdapter can bind without repeated lookups. It also keeps the adapter that created
 * it, which the bind step passes to each role button's click listener.
 */
package app.remote.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.selmelin.remote.R;

public final class PairedDeviceViewHolder extends RecyclerView.ViewHolder {

   public final PairedDeviceAdapter adapter;
   public final TextView nameText;
   public final TextView currentBadge;
   public final TextView lastSeenText;
   public final TextView roleText;
   public final Button parentButton;
   public final Button partnerButton;
   public final Button childButton;

   public PairedDeviceViewHolder(PairedDeviceAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      View nameView = view.findViewById(R.id.tv_device_name);
      this.nameText = (TextView) nameView;
      View badgeView = view.findViewById(R.id.tv_current_badge);
      this.currentBadge = (TextView) badgeView;
      View lastSeenView = view.findViewById(R.id.tv_last_seen);
      this.lastSeenText = (TextView) lastSeenView;
      View roleView = view.findViewById(R.id.tv_role_desc);
      this.roleText = (TextView) roleView;
      // The three role buttons are kept as separate fields so binding can reset all of them and
      // highlight only the one matching the device's role.
      View parentView = view.findViewById(R.id.btn_role_parent);
      this.parentButton = (Button) parentView;
      View partnerView = view.findViewById(R.id.btn_role_partner);
      this.partnerButton = (Button) partnerView;
      View childView = view.findViewById(R.id.btn_role_child);
      this.childButton = (Button) childView;
   }
}
