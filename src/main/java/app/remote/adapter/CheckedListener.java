package app.remote.adapter;

import android.widget.CompoundButton;

import app.adb.TvProcessItem;

/**
 * Check-box listener of a process row (kind 2, the kind FilterableDeviceAdapter passes): the item
 * takes the new state and the adapter's onSelectionChanged runs so the caller can recount.
 */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {

   public final int kind;
   public final TvProcessItem item;
   public final FilterableDeviceAdapter adapter;

   public CheckedListener(int kind, TvProcessItem item, FilterableDeviceAdapter adapter) {
      this.kind = kind;
      this.item = item;
      this.adapter = adapter;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      this.item.isSelected = checked;
      this.adapter.onSelectionChanged.invoke();
   }
}
