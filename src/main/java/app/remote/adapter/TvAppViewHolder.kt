package app.remote.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.remote.ui.ActionClickListener
import com.selmelin.remote.R

/** One row of the parental app list (item_parental_app): icon, label, package, status and the block switch. */
class TvAppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val icon: ImageView = view.findViewById(R.id.iv_parental_app_icon)
    @JvmField val label: TextView = view.findViewById(R.id.tv_parental_app_label)
    @JvmField val packageText: TextView = view.findViewById(R.id.tv_app_package)
    @JvmField val statusText: TextView = view.findViewById(R.id.tv_app_status)
    @JvmField val blockSwitch: SwitchCompat = view.findViewById(R.id.sw_block_app)

    init {
        // A tap anywhere on the row flips the switch (ActionClickListener kind 2).
        view.setOnClickListener(ActionClickListener(2, this))
    }
}
