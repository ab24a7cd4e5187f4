/*
 * Shows a list of Field title/value pairs in a RecyclerView, marking the row whose id equals
 * selectedId and hiding the divider under the final row. Each view holder connects a click on its
 * row layout to the adapter's listener and reports the Field with its current position. selectedId
 * and listener are set from outside after construction, and changing either does not rebind rows
 * by itself.
 */
package com.valbevan.securevault.subtitle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Field

class SubtitleAdapter(
    private val fields: List<Field>
) : RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder>() {

    /**
     * Compared with each Field.id at bind time. Setting it later does not refresh rows already on
     * screen.
     */
    var selectedId: Int? = null
    var listener: SubtitleListener? = null

    override fun getItemCount(): Int = fields.size

    override fun onBindViewHolder(holder: SubtitleViewHolder, position: Int) {
        val field = fields[position]
        holder.titleView?.text = field.title
        holder.valueView?.text = field.value

        // Both branches set visibility because a recycled holder keeps the state from the row it
        // showed before.
        if (field.id == selectedId) {
            holder.selectionView?.visibility = View.VISIBLE
        } else {
            holder.selectionView?.visibility = View.INVISIBLE
        }

        // No divider under the last row
        if (position == itemCount - 1) {
            // INVISIBLE keeps the divider's space, so the last row has the same height as the
            // others.
            holder.underLine.visibility = View.INVISIBLE
        }else{
            holder.underLine.visibility = View.VISIBLE
        }

    }

    inner class SubtitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * underLine and subtitleLayout are non-null, so the row layout must contain these ids. The
         * other three views may be absent.
         */
        val underLine: View = itemView.findViewById(R.id.viewUnderLine)
        val subtitleLayout: ConstraintLayout = itemView.findViewById(R.id.layoutSubTitle)
        val titleView: TextView? = itemView.findViewById(R.id.tvTitle)
        val valueView: TextView? = itemView.findViewById(R.id.tvValue)
        val selectionView: ImageView? = itemView.findViewById(R.id.ivSelection)

        init {
            subtitleLayout.setOnClickListener {
                // adapterPosition is read at click time, so it gives the row's current index
                // rather than the index it had when it was bound.
                listener?.onSubtitleClick(fields[adapterPosition], adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubtitleViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_subtitle, parent, false)
        return SubtitleViewHolder(itemView)
    }
}
