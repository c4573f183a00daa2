/*
 * Shows a filterable list of process entries, each row with a selection checkbox and two action
 * buttons. The constructor makes the full list and the visible list the same object. filter
 * replaces only the visible list, which drives getItemCount and binding. Each bind wires the
 * checkbox and both buttons to the bound item, and ItemClickListener routes button taps back to
 * this adapter's primary or secondary handler. Selection is read from the items themselves, so
 * getSelectedItems sees every checked item whether or not it is currently shown.
 */
package app.remote.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.adb.TvProcessItem;
import app.remote.ui.ActionClickListener;
import com.selmelin.remote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import android.text.TextUtils;

public final class FilterableDeviceAdapter extends RecyclerView.Adapter {

   public List allItems;
   public List visibleItems;
   public final Function0 onSelectionChanged;
   public final Function1 onPrimaryAction;
   public final Function1 onSecondaryAction;

   /**
    * The kill handler becomes the secondary action and the freeze handler the primary one,
    * matching the buttons SelectableDeviceViewHolder assigns to those names.
    */
   public FilterableDeviceAdapter(ArrayList items, Function1 killHandler, Function1 freezeHandler, Function0 selectionHandler) {
      this.allItems = items;
      this.onSecondaryAction = killHandler;
      this.onPrimaryAction = freezeHandler;
      this.onSelectionChanged = selectionHandler;
      this.visibleItems = items;
   }

   @Override
   public final int getItemCount() {
      return this.visibleItems.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
      SelectableDeviceViewHolder holder = (SelectableDeviceViewHolder)recyclerHolder;
      TvProcessItem item = (TvProcessItem)this.visibleItems.get(position);
      // The view held as nameText gets the pid, and the one held as pathText gets the process
      // name.
      String pidText = String.valueOf(item.pid);
      holder.nameText.setText(pidText);
      String name = item.name;
      String shortName;
      if (!TextUtils.isEmpty(name)) {
         shortName = name;
      } else {
         shortName = StringsKt.substringAfterLast(name, '/', name);
      }

      holder.pathText.setText(shortName);
      String ownerLabel = item.appLabel;
      String user = item.user;
      // The owner line drops the label when it is empty or only repeats the name, so label
      // "Settings" with user "u0_a12" gives "Settings • User: u0_a12".
      if (TextUtils.isEmpty(ownerLabel) || ownerLabel.equals(name)) {
         ownerLabel = "User: " + user;
      } else {
         ownerLabel = ownerLabel + " • User: " + user;
      }

      holder.ownerText.setText(ownerLabel);
      holder.statusText.setText(item.memory);
      CompoundButton checkBox = holder.selectionCheckBox;
      // Detaching the old listener first stops the recycled holder's previous listener from
      // reacting to setChecked and changing a different item's selection.
      checkBox.setOnCheckedChangeListener(null);
      checkBox.setChecked(item.isSelected);
      checkBox.setOnCheckedChangeListener(new CheckedListener(2, item, this));
      holder.itemView.setOnClickListener(new ActionClickListener(3, holder));
      holder.primaryButton.setOnClickListener(new ItemClickListener(this, item, 0));
      holder.secondaryButton.setOnClickListener(new ItemClickListener(this, item, 1));
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(R.layout.item_app_permission, parent, false);
      return new SelectableDeviceViewHolder(itemView);
   }

   public final void filter(String query) {
      List result;
      // A null or empty query restores the full list. A query of only spaces trims to an empty
      // needle, which every item contains, so it also shows everything.
      if (TextUtils.isEmpty(query)) {
         result = this.allItems;
      } else {
         String lowered = query.toLowerCase(Locale.ROOT);
         String needle = StringsKt.trim(lowered).toString();
         ArrayList matches = new ArrayList<>();
         // An item matches on its name, its pid or its user
         for (Object element : this.allItems) {
            TvProcessItem item = (TvProcessItem)element;
            Locale locale = Locale.ROOT;
            // Both sides are lowercased with Locale.ROOT, so matching ignores case whatever the
            // device locale is; query " 12 " becomes "12" and matches pid 1234.
            String itemName = item.name.toLowerCase(locale);
            if (!StringsKt.contains(itemName, needle, false)
            && !StringsKt.contains(String.valueOf(item.pid), needle, false)) {
               String itemUser = item.user.toLowerCase(locale);
               if (!StringsKt.contains(itemUser, needle, false)) {
                  continue;
               }
            }

            matches.add(element);
         }

         result = matches;
      }

      this.visibleItems = result;
      // The whole list is rebound because the visible set may change in any way after filtering.
      this.notifyDataSetChanged();
   }

   public final ArrayList getSelectedItems() {
      // Scans allItems rather than visibleItems, in list order, so checked items hidden by the
      // current filter are still returned.
      ArrayList selected = new ArrayList<>();
      for (Object element : this.allItems) {
         if (((TvProcessItem)element).isSelected) {
            selected.add(element);
         }
      }

      return selected;
   }
}
