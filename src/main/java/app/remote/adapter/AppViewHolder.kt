package app.remote.adapter

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.R

/** One row of the task manager's background app list (item_background_app). */
class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val checkBox: CheckBox = view.findViewById(R.id.bg_app_check)
    @JvmField val nameText: TextView = view.findViewById(R.id.bg_app_name)
    @JvmField val packageText: TextView = view.findViewById(R.id.bg_app_package)
    @JvmField val closeButton: Button = view.findViewById(R.id.bg_app_close)
}
