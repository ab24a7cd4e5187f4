/*
 * Renders a list of categories as rows with an icon, a tint and an optional checkmark, and tracks
 * one selected category by id. A tap stores the tapped row's id in selectedId, reports the row
 * position to selectionListener and rebinds every row so that only the new selection shows the
 * check. The adapter keeps the list it is given by reference, so the owner can change that list in
 * place and then call a notify method.
 */
package com.valbevan.securevault.ui.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Category

internal class CategoryAdapter(private val categories: List<Category>) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Is set by the owner after construction; while it is null, taps still move the checkmark.
     */
    internal var selectionListener: CategorySelectionListener? = null

    /**
     * When null, no row shows a checkmark.
     */
    internal var selectedId: Int? = null

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.titleView.text = category.name
        // Icons are looked up by category name and fall back to ic_category, while tints are
        // looked up by displayOrder.
        val icon = IconProvider.categoryIcons[category.name] ?: R.drawable.ic_category
        holder.iconView.setImageResource(icon)
        val color =
            IconProvider.categoryColors[category.displayOrder] ?: R.color.categoryColor1
        holder.iconView.backgroundTintList =
            ContextCompat.getColorStateList(holder.iconView.context, color)

        // With selectedId 3, only the row whose id is 3 gets ic_share_checked at its end. Every
        // other row is cleared explicitly, because recycled views could otherwise keep an old
        // check.
        if (selectedId == null || category.id != selectedId) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                R.drawable.ic_share_checked, 0
            )
        }

        // With 5 items, only position 4 hides its underline; INVISIBLE keeps the space the
        // underline takes up.
        holder.underlineView.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_category, parent, false)
        return ViewHolder(view)
    }


    internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTemplateOrField)
        val iconView: ImageView = itemView.findViewById(R.id.ivCategory)
        val underlineView: View = itemView.findViewById(R.id.viewUnderLine)

        init {
            titleView.setOnClickListener {
                // A tap after a refresh and before the next layout has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedId = categories[adapterPosition].id
                selectionListener?.onPositionSelected(adapterPosition)
                // A full rebind is needed because the previously checked row, wherever it is, must
                // lose its check.
                notifyDataSetChanged()
            }
        }
    }

}
