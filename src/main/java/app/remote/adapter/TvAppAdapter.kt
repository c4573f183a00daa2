package app.remote.adapter

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.R
import com.selmelin.remote.model.TvAppItem

/**
 * The parental app list: one row per TV app, its switch on when the package is in blockedApps.
 * Flipping a switch hands the app and the wanted state to onToggle (AppToggleHandler), which asks
 * the TV and updates blockedApps; callers replace blockedApps and notify to redraw.
 */
class TvAppAdapter(
    val apps: List<TvAppItem>,
    var blockedApps: Set<String>,
    val onToggle: (TvAppItem, Boolean) -> Unit,
) : RecyclerView.Adapter<TvAppViewHolder>() {

    override fun getItemCount(): Int = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvAppViewHolder =
        TvAppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_parental_app, parent, false))

    override fun onBindViewHolder(holder: TvAppViewHolder, position: Int) {
        val app = apps[position]
        val blocked = app.packageName in blockedApps
        holder.label.text = app.label
        holder.packageText.text = app.packageName
        holder.statusText.text = if (blocked) "Blocked" else "Allowed"
        val bitmap = app.icon?.let { decodeIcon(it) }
        if (bitmap != null) holder.icon.setImageBitmap(bitmap) else holder.icon.setImageResource(R.drawable.ic_movie_placeholder)
        // The old listener goes first so setting the recycled switch does not report a toggle.
        holder.blockSwitch.setOnCheckedChangeListener(null)
        holder.blockSwitch.isChecked = blocked
        holder.blockSwitch.setOnCheckedChangeListener { _, checked -> onToggle(app, checked) }
    }

    /** The TV sends the icon as Base64 image bytes; anything that does not decode keeps the placeholder. */
    private fun decodeIcon(icon: String) = try {
        val bytes = Base64.decode(icon.substringAfter("base64,"), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
