/*
 * Shows a list of fields as single text rows, each with the field title, a tinted start icon and
 * an end icon showing whether the field is marked sharable. Tapping a row flips that field's
 * isSharable flag inside the list passed to the constructor, tells the listener, and rebinds every
 * row so the end icon follows the new state. The list is held by reference, so the caller sees
 * each toggle in its own list.
 */
package com.valbevan.securevault.share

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
import com.valbevan.securevault.data.local.entity.Field

class FieldAdapter(private val fields: List<Field>) : RecyclerView.Adapter<FieldAdapter.FieldViewHolder>() {

    /**
     * When left null, taps still flip the flags and redraw the rows, but nothing outside the
     * adapter is told.
     */
    var listener: FieldSelectionListener? = null


    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tvTemplateOrField)

        init {
            titleView.setOnClickListener { view ->
                val position = adapterPosition
                // A tap after a refresh and before the next layout has no position and is ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // Flips the flag on the shared Field object, for example false to true, so the
                // listener then receives (position, true).
                fields[position].isSharable = !fields[position].isSharable
                listener?.onFieldToggled(position, fields[position].isSharable)
                // The flag is flipped first so that the rebind of every row picks the matching
                // checked or unchecked end icon.
                notifyDataSetChanged()
            }
        }

    }

    override fun getItemCount(): Int {
        return fields.size
    }

    /**
     * A resource id of 0 means that side gets no drawable. Only the start and end ids are read, so
     * the top and bottom drawables are always null.
     */
    private fun setCompoundIcons(startIconResId: Int, upIconResId: Int, endIconResId: Int,
                                 downIconResId: Int, textView: TextView) {
        var startDrawable: Drawable? = null
        if (startIconResId != 0) {
            startDrawable = ContextCompat.getDrawable(textView.context, startIconResId)
        }
        if (startDrawable != null) {
            // The drawable is mutated before tinting so the primary tint stays on this instance
            // and does not reach other users of the same cached drawable.
            startDrawable.mutate()
            DrawableCompat.setTint(startDrawable, ContextCompat.getColor(textView.context, R.color.colorPrimary))
            DrawableCompat.setTintMode(startDrawable, PorterDuff.Mode.SRC_IN)
        }

        var endDrawable: Drawable? = null
        if (endIconResId != 0) {
            endDrawable = ContextCompat.getDrawable(textView.context, endIconResId)
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null)
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        holder.titleView.text = field.title

        // Titles without an entry in IconProvider.fieldIcons fall back to the generic category icon.
        val startIconResId = IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category

        // The end icon mirrors isSharable, so a rebind after a toggle swaps the checked and
        // unchecked share icons.
        if (field.isSharable) {
            setCompoundIcons(startIconResId, 0, R.drawable.ic_share_checked, 0, holder.titleView)
        } else {
            setCompoundIcons(startIconResId, 0, R.drawable.ic_share_unchecked, 0, holder.titleView)
        }

        // Set Drawable End Color
        val drawableEnd = holder.titleView.compoundDrawables[2]
        drawableEnd?.setColorFilter(0, PorterDuff.Mode.SRC_ATOP)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The parent is passed so the row gets its layout params. It is not attached here because
        // RecyclerView attaches rows itself.
        val itemView = inflater.inflate(R.layout.rv_add_fields, parent, false)
        return FieldViewHolder(itemView)
    }


}
