package app.remote.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.remote.ui.ClickActionListener
import app.remote.ui.TouchListener
import com.selmelin.remote.R
import com.selmelin.remote.model.DeckPanelItem
import com.selmelin.remote.model.TvAppItem

/**
 * A reorderable list: deck sections (DeckPanelItem, DeckViewHolder) or TV apps (TvAppItem,
 * IconRowViewHolder). Pressing a row's drag handle hands its holder to onItemLongPress (the
 * caller's ItemTouchHelper.startDrag, through TouchListener kinds 1/2). iconLoader gets an app and
 * returns its icon (Drawable or Bitmap); for a section it is told the section's visibility changed.
 */
class PanelAdapter<T : Any>(
    items: List<T>,
    @JvmField val onItemLongPress: (RecyclerView.ViewHolder) -> Any?,
    @JvmField val iconLoader: (T) -> Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<T> = items.toMutableList()

    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /** Moves one row (drag, or the up/down buttons); positions outside the list are ignored. */
    fun moveItem(from: Int, to: Int) {
        if (from !in items.indices || to !in items.indices || from == to) return
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position] is DeckPanelItem) DECK else APP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == DECK) {
            DeckViewHolder(inflater.inflate(R.layout.item_rearrange_section, parent, false))
        } else {
            IconRowViewHolder(this, inflater.inflate(R.layout.item_rearrange_app, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is DeckViewHolder) {
            item as DeckPanelItem
            holder.bind(item)
            holder.dragHandle.setOnTouchListener(TouchListener(2, this, holder))
            holder.itemView.setOnClickListener(ClickActionListener(item, holder, this, 11))
            holder.upButton.setOnClickListener { moveItem(holder.bindingAdapterPosition, holder.bindingAdapterPosition - 1) }
            holder.downButton.setOnClickListener { moveItem(holder.bindingAdapterPosition, holder.bindingAdapterPosition + 1) }
        } else if (holder is IconRowViewHolder) {
            val app = item as TvAppItem
            holder.titleText.visibility = View.GONE
            holder.primaryText.text = app.label
            holder.secondaryText.text = app.packageName
            when (val icon = iconLoader(item)) {
                is Drawable -> holder.iconImage.setImageDrawable(icon)
                is Bitmap -> holder.iconImage.setImageBitmap(icon)
                else -> holder.iconImage.setImageResource(R.drawable.ic_movie_placeholder)
            }
            holder.rowView.setOnTouchListener(TouchListener(1, this, holder))
        }
    }

    private companion object {
        const val APP = 0
        const val DECK = 1
    }
}
