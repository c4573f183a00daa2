package app.remote.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.widget.RecyclerHolder;

/**
 * Holder for an icon row with a title, icon frame and two text lines.
 */
public final class IconRowViewHolder extends RecyclerHolder {

   public final IconRowAdapter adapter;
   public final View rowView;
   public final TextView titleText;
   public final FrameLayout iconFrame;
   public final ImageView iconImage;
   public final TextView primaryText;
   public final TextView secondaryText;
   public final LinearLayout rowContainer;

   /**
    * The ids come from both the icon_row and info_row groups, so the inflated layout must contain
    * all seven. Each cast throws if a widget type does not match.
    */
   public IconRowViewHolder(IconRowAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      View rootView = view.findViewById(R.id.icon_row_root);
      this.rowView = rootView;
      View titleView = view.findViewById(R.id.icon_row_title);
      this.titleText = (TextView) titleView;
      View frameView = view.findViewById(R.id.icon_row_frame);
      this.iconFrame = (FrameLayout) frameView;
      View iconView = view.findViewById(R.id.icon_row_icon);
      this.iconImage = (ImageView) iconView;
      View primaryView = view.findViewById(R.id.info_row_primary);
      this.primaryText = (TextView) primaryView;
      View secondaryView = view.findViewById(R.id.info_row_secondary);
      this.secondaryText = (TextView) secondaryView;
      View containerView = view.findViewById(R.id.info_row_container);
      this.rowContainer = (LinearLayout) containerView;
   }
}
