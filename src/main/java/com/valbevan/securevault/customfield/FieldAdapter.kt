/*
 * Binds FieldMaster rows to RecyclerView items, each showing its title with a tinted start icon
 * and a divider under it. The adapter reads the list it was given directly, so whoever changes
 * that list must call a notify method afterwards. Taps go from the view holder to the adapter's
 * listener as the FieldMaster at the tapped position; with no listener set, taps do nothing.
 */
package com.valbevan.securevault.customfield

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.FieldMaster

@SuppressLint("RestrictedApi")
class FieldAdapter(private val fieldMasters: List<FieldMaster>) : RecyclerView.Adapter<FieldAdapter.FieldViewHolder>() {
    /**
     * Set by the owner, for example AddFieldFragment; it stays null until then.
     */
    var listener :FieldPickListener? = null

    override fun getItemCount(): Int {
        return fieldMasters.size
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val fieldMaster = fieldMasters[position]
        holder.titleView.text = fieldMaster.title

        // The icon is chosen by the title; any title missing from IconProvider.fieldIcons gets
        // ic_category.
        val icon = IconProvider.fieldIcons[fieldMaster.title] ?: R.drawable.ic_category
        // Passing 0 for top, end and bottom leaves only the start icon set.
        setIconDrawables(icon, 0, 0,0,holder.titleView)

        // With 3 items the row at position 2 is last, so its divider is GONE, while positions 0
        // and 1 show theirs.
        holder.dividerView.visibility = if (position == itemCount-1) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        return FieldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_add_fields, parent,false ))
    }


    // Only the start (tinted) and end drawables are applied; top and bottom stay empty.
    private fun setIconDrawables(start: Int, top: Int, end: Int,bottom:Int, view: TextView) {
        var startDrawable: Drawable? = null
        if (start != 0) {
            startDrawable = ContextCompat.getDrawable(view.context, start)
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            startDrawable?.mutate()
            if (startDrawable != null) {
                DrawableCompat.setTint(startDrawable, ContextCompat.getColor(view.context, R.color.colorPrimary))
                // SRC_IN keeps the icon's shape (its alpha) but fills it with colorPrimary.
                DrawableCompat.setTintMode(startDrawable, PorterDuff.Mode.SRC_IN)
            }
        }
        var endDrawable : Drawable? = null
        if (end != 0) {
            endDrawable = ContextCompat.getDrawable(view.context, end)
        }
        view.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null)
    }

    /**
     * An inner class, so the click handler can reach the adapter's listener and fieldMasters.
     */
    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView : TextView = itemView.findViewById(R.id.tvTemplateOrField)
        val dividerView  :View = itemView.findViewById(R.id.viewUnderLine)

        init {
            titleView.setOnClickListener{
                // A tap after a refresh and before the next layout has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onFieldPicked(fieldMasters[adapterPosition])
            }
        }

    }
}
