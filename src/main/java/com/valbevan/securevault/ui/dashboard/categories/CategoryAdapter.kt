/*
 * Binds Category entities to grid cells that show a name, a count and a tinted icon, and passes
 * taps on to an AdapterView.OnItemClickListener. The adapter reads the list it was given and never
 * copies it, so the owner must call notifyDataSetChanged after changing that list. The icon is
 * looked up by category name, and the background colour by displayOrder, in IconProvider maps.
 * Each lookup falls back to a default resource when the map has no entry.
 */
package com.valbevan.securevault.ui.dashboard.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Category

class CategoryAdapter(private val categories: List<Category>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    var onItemClickListener: AdapterView.OnItemClickListener? = null

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.nameView.text = category.name
        holder.countView.text = category.count.toString()

        // A name with no entry in categoryIcons gets the generic ic_category drawable.
        val iconResource =
            IconProvider.categoryIcons.get(category.name)
                ?: R.drawable.ic_category
        holder.iconView.setImageResource(iconResource)

        holder.iconView.setBackgroundResource(R.drawable.bg_category_icon)
        // The colour is keyed by displayOrder, not by name, so two categories with the same
        // displayOrder share a colour. An order with no entry uses categoryColor1.
        val bgColorResource = IconProvider.categoryColors.get(category.displayOrder)
            ?: R.color.categoryColor1
        // The tint applies to the bg_category_icon background set just above, so each cell gets
        // the same shape in a different colour.
        holder.iconView.backgroundTintList = ContextCompat.getColorStateList(
            holder.iconView.context,
            bgColorResource
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_categories, parent, false)
        return CategoryViewHolder(view)
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.textCategoryName)
        val countView: TextView = itemView.findViewById(R.id.textCount)
        val iconView: ImageView = itemView.findViewById(R.id.imageCategoryIcon)

        init {
            itemView.setOnClickListener {
                // A tap after a refresh and before the next layout has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (onItemClickListener != null) {
                    // The listener gets null as its parent argument. The id comes from
                    // RecyclerView's default getItemId, because this adapter does not override it.
                    onItemClickListener?.onItemClick(null, itemView, adapterPosition, getItemId(adapterPosition))
                }
            }
        }
    }
}
