/*
 * Binds paired devices to rows showing the name, a current-device badge, how long ago the device
 * was last seen, a role description and three role buttons. Each bind resets all three buttons to
 * the default style and then highlights the one matching the device's role, since holders are
 * reused across devices. Each button gets a RoleClickListener with the device, the adapter and an
 * index of 0, 1 or 2 for parent, partner or child.
 */
package app.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.model.PairedDeviceRoleInfo;

import com.selmelin.remote.R;

import app.theme.ColorResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.functions.Function2;
import androidx.core.content.ContextCompat;

public final class PairedDeviceAdapter extends RecyclerView.Adapter {

   public final Function2 onDeviceAction;
   public List devices;

   public PairedDeviceAdapter(ArrayList list, Function2 roleChangeHandler) {
      this.devices = list;
      this.onDeviceAction = roleChangeHandler;
   }

   @Override
   public final int getItemCount() {
      return this.devices.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int i) {
      String label;
      PairedDeviceViewHolder viewHolder = (PairedDeviceViewHolder) recyclerHolder;
      PairedDeviceRoleInfo device = (PairedDeviceRoleInfo) this.devices.get(i);
      viewHolder.nameText.setText(device.getName());
      // 0 and 8 are View.VISIBLE and View.GONE, so the badge takes no space in rows for other
      // devices.
      viewHolder.currentBadge.setVisibility(device.isCurrentDevice() ? 0 : 8);
      long timeDiff = System.currentTimeMillis() - device.getLastSeen();
      // Integer division truncates, so 150000 ms gives "2m ago" and 7199999 ms gives "1h ago". A
      // last-seen time in the future gives a negative difference and shows "Active now".
      if (timeDiff < 60000L) {
         label = "Active now";
      } else if (timeDiff < 3600000L) {
         label = timeDiff / 60000L + "m ago";
      } else if (timeDiff < 86400000L) {
         label = timeDiff / 3600000L + "h ago";
      } else {
         label = timeDiff / 86400000L + "d ago";
      }
      viewHolder.lastSeenText.setText(label);
      // Uppercasing with Locale.ROOT makes "parent" and "Parent" reach the same case whatever the
      // device locale is.
      String roleKey = device.getRole().toUpperCase(Locale.ROOT);
      String roleDescription;
      // The hash picks a case and equals confirms it, so an unknown role, or one that only shares
      // a hash, falls back to the standard description.
      switch(roleKey.hashCode()) {
      case -1942094678:
         if (roleKey.equals("PARENT")) {
            roleDescription = "\uD83D\uDC51 Parent: Full TV control, app blocking, timers, and permissions";
            break;
         }

         roleDescription = "Standard Remote Companion";
         break;
      case -74946392:
         if (roleKey.equals("PARTNER")) {
            roleDescription = "\uD83D\uDC65 Partner: Standard TV remote navigation, playback & volume";
            break;
         }

         roleDescription = "Standard Remote Companion";
         break;
      case 64093436:
         if (roleKey.equals("CHILD")) {
            roleDescription = "\uD83D\uDC76 Child: Restricted TV remote, cannot open blocked apps or bypass limits";
            break;
         }

         roleDescription = "Standard Remote Companion";
         break;
      default:
         roleDescription = "Standard Remote Companion";
      }

      viewHolder.roleText.setText(roleDescription);
      Context ctx = viewHolder.itemView.getContext();
      ContextCompat.getColor(ctx, 2131034140);
      List colorEntries = ColorResolver.entries;
      ColorResolver.refreshColors(ctx);
      ContextCompat.getColor(ctx, 2131034138);
      int buttonTextColor = ContextCompat.getColor(ctx, 2131034896);
      // All three buttons first get the default background and text color, so a recycled row does
      // not keep the previous device's highlight.
      Button parentButton = viewHolder.parentButton;
      parentButton.setBackgroundResource(R.drawable.shape_inset_bar);
      Button partnerButton = viewHolder.partnerButton;
      partnerButton.setBackgroundResource(2131165313);
      Button childButton = viewHolder.childButton;
      childButton.setBackgroundResource(2131165313);
      parentButton.setTextColor(buttonTextColor);
      partnerButton.setTextColor(buttonTextColor);
      childButton.setTextColor(buttonTextColor);
      int selectedTextColor;
      // Only a recognised role highlights a button, giving it its own background and text color
      // -1. For any other role all three buttons keep the default style.
      switch(roleKey.hashCode()) {
      case -1942094678:
         if (roleKey.equals("PARENT")) {
            selectedTextColor = -1;
            parentButton.setBackgroundResource(2131165316);
            parentButton.setTextColor(selectedTextColor);
         }
         break;
      case -74946392:
         if (roleKey.equals("PARTNER")) {
            selectedTextColor = -1;
            partnerButton.setBackgroundResource(2131165314);
            partnerButton.setTextColor(selectedTextColor);
         }
         break;
      case 64093436:
         if (roleKey.equals("CHILD")) {
            selectedTextColor = -1;
            childButton.setBackgroundResource(2131165315);
            childButton.setTextColor(selectedTextColor);
         }
      }

      // This holder's adapter is the one that created it in onCreateViewHolder, so it is this same
      // adapter.
      PairedDeviceAdapter adapter = viewHolder.adapter;
      parentButton.setOnClickListener(new RoleClickListener(device, adapter, 0));
      partnerButton.setOnClickListener(new RoleClickListener(device, adapter, 1));
      childButton.setOnClickListener(new RoleClickListener(device, adapter, 2));
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
      View itemView = inflater.inflate(R.layout.item_paired_device, recyclerView, false);
      return new PairedDeviceViewHolder(this, itemView);
   }
}
