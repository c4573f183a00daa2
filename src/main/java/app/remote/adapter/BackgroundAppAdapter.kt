package app.remote.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.remote.ui.ActionClickListener
import app.remote.ui.ClickDispatcher
import com.selmelin.remote.R
import com.selmelin.remote.model.BackgroundAppInfo

/**
 * The task manager's background apps. A row's check box marks the app for "close selected" and
 * then runs onRowClick (the caller recounts); its Close button hands the app to onToggle
 * (SelectionHandler kind 0, which closes that one app) through ClickDispatcher kind 8.
 */
class BackgroundAppAdapter(
    var items: List<BackgroundAppInfo>,
    val onToggle: (BackgroundAppInfo) -> Any?,
    val onRowClick: () -> Any?,
) : RecyclerView.Adapter<AppViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
        AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_background_app, parent, false))

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val info = items[position]
        holder.nameText.text = info.appName
        holder.packageText.text = info.packageName
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = info.isSelected
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            info.isSelected = checked
            onRowClick()
        }
        // A tap on the row flips its check box (ActionClickListener kind 1).
        holder.itemView.setOnClickListener(ActionClickListener(1, holder))
        holder.closeButton.setOnClickListener(ClickDispatcher(8, this, info))
    }
}
