/*
 * Shows Secret templates as icon-and-title tiles and forwards taps to an
 * AdapterView.OnItemClickListener. Every bind reads the list passed in, so the owner changes that
 * list in place and notifies. A tap reports null as the AdapterView, the holder's current
 * adapterPosition and the adapter's item id.
 */
package com.valbevan.securevault.ui.editpassword

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Secret

class TitleSuggestionAdapter(private val secrets: List<Secret>) : RecyclerView.Adapter<TitleSuggestionAdapter.SuggestionViewHolder>() {

    var itemClickListener: AdapterView.OnItemClickListener? = null

    override fun getItemCount(): Int = secrets.size

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val secret = secrets[position]
        // The icon is chosen by an exact title match, and titles with no entry fall back to
        // ic_title_gmail.
        holder.iconView.setImageResource(IconProvider.titleIcons[secret.title] ?: R.drawable.ic_title_gmail)
        holder.titleView.text = secret.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gv_title_suggestion, parent, false)
        return SuggestionViewHolder(view)
    }

    inner class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.imageTitleIcon)
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            itemView.setOnClickListener {
                // A tap after a refresh and before the next layout has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The id comes from getItemId, which is not overridden here, so it is
                // RecyclerView's default value NO_ID.
                itemClickListener?.onItemClick(null, itemView, adapterPosition, this@TitleSuggestionAdapter.getItemId(adapterPosition))
            }
        }
    }
}
