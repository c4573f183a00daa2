package app.remote.adapter;

import android.view.View;

import com.selmelin.remote.model.PairedDeviceRoleInfo;

/**
 * One of the three role buttons of a paired-device row: index 0 asks for PARENT, 1 for PARTNER,
 * 2 for CHILD. The click hands the row's device and that role to the adapter's onDeviceAction.
 */
public final class RoleClickListener implements View.OnClickListener {

   public final PairedDeviceRoleInfo device;
   public final PairedDeviceAdapter adapter;
   public final int index;

   public RoleClickListener(PairedDeviceRoleInfo device, PairedDeviceAdapter adapter, int index) {
      this.device = device;
      this.adapter = adapter;
      this.index = index;
   }

   @Override
   public final void onClick(View view) {
      String role = index == 0 ? "PARENT" : index == 1 ? "PARTNER" : "CHILD";
      this.adapter.onDeviceAction.invoke(this.device, role);
   }
}
