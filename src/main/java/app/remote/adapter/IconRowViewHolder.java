/*
 * Holds the views of one icon row for PanelAdapter, looking each one up by id once when the holder
 * is created so binding can reuse them. The adapter reference is kept alongside the views.
 */
package app.remote.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.selmelin.remote.R;

public final class IconRowViewHolder extends RecyclerView.ViewHolder {

   public final PanelAdapter adapter;
   public final View rowView;
   public final TextView titleText;
   public final FrameLayout iconFrame;
   public final ImageView iconImage;
   public final TextView primaryText;
   public final TextView secondaryText;
   public final LinearLayout rowContainer;

   public IconRowViewHolder(PanelAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      // rowView is the view with id iv_drag_handle and is kept as a plain View, so no cast can
      // fail for it.
      View rootView = view.findViewById(R.id.iv_drag_handle);
      this.rowView = rootView;
      View titleView = view.findViewById(R.id.tv_section_header);
      // Each cast assumes the inflated layout declares that view with the matching widget type. A
      // mismatch throws ClassCastException here, and a missing id leaves the field null.
      this.titleText = (TextView) titleView;
      View frameView = view.findViewById(R.id.container_rearrange_icon);
      this.iconFrame = (FrameLayout) frameView;
      View iconView = view.findViewById(R.id.iv_rearrange_app_icon);
      this.iconImage = (ImageView) iconView;
      View primaryView = view.findViewById(R.id.tv_rearrange_app_label);
      this.primaryText = (TextView) primaryView;
      View secondaryView = view.findViewById(R.id.tv_app_count);
      this.secondaryText = (TextView) secondaryView;
      View containerView = view.findViewById(R.id.layout_app_info);
      this.rowContainer = (LinearLayout) containerView;
   }
}
