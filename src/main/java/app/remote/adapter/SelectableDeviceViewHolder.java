/*
 * Caches the views of one process row for FilterableDeviceAdapter, looked up by id once when the
 * holder is created. The field names do not follow the ids: binding puts the pid in nameText, the
 * name in pathText, the owner line in ownerText and the memory figure in statusText.
 */
package app.remote.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.selmelin.remote.R;

public final class SelectableDeviceViewHolder extends RecyclerView.ViewHolder {

   public final CheckBox selectionCheckBox;
   public final TextView nameText;
   public final TextView pathText;
   public final TextView ownerText;
   public final TextView statusText;
   public final ImageButton primaryButton;
   public final ImageButton secondaryButton;

   public SelectableDeviceViewHolder(View view) {
      super(view);
      View found = view.findViewById(R.id.selection_checkbox);
      this.selectionCheckBox = (CheckBox)found;
      found = view.findViewById(R.id.tv_app_name);
      this.nameText = (TextView)found;
      found = view.findViewById(R.id.tv_app_pkg);
      this.pathText = (TextView)found;
      found = view.findViewById(R.id.tv_app_category);
      this.ownerText = (TextView)found;
      found = view.findViewById(R.id.tv_memory_usage);
      this.statusText = (TextView)found;
      // The freeze button is the primary one and the kill button the secondary, which matches how
      // the adapter's constructor assigns its handlers.
      found = view.findViewById(R.id.btn_freeze);
      this.primaryButton = (ImageButton)found;
      found = view.findViewById(R.id.btn_kill);
      this.secondaryButton = (ImageButton)found;
   }
}
