/*
 * Forwards the bound item to one of the owning adapter's two action handlers, chosen by the action
 * type fixed at construction.
 */
package app.remote.adapter;

import android.view.View;

import app.adb.TvProcessItem;

public final class ItemClickListener implements View.OnClickListener {

   public final int actionType;
   public final FilterableDeviceAdapter owner;
   public final TvProcessItem item;

   public ItemClickListener(FilterableDeviceAdapter owner, TvProcessItem item, int actionType) {
      this.actionType = actionType;
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      // Only 0 selects the primary action; every other value, including the 1 used for the
      // secondary button, runs the secondary one.
      switch(this.actionType) {
      case 0:
         this.owner.onPrimaryAction.invoke(this.item);
         return;
      default:
         this.owner.onSecondaryAction.invoke(this.item);
      }
   }
}
