/*
 * Binds each Secret to a row showing its title, its primary field value, and either a known icon
 * for the title or the title's first letter. The adapter stores the list it was given rather than
 * a copy, so its owner changes that list in place and then calls notifyDataSetChanged. Taps on a
 * row or on its favourite icon are forwarded to the listener with the current position and secret.
 */
package com.valbevan.securevault.ui.dashboard.passwords

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordActionListener

class PasswordListAdapter(private val secrets: List<Secret>) :
    RecyclerView.Adapter<PasswordListAdapter.PasswordViewHolder>() {

    /**
     * While null, every tap is dropped.
     */
    var listener: PasswordActionListener? = null

    override fun getItemCount(): Int {
        return secrets.size
    }

    override fun onBindViewHolder(holder: PasswordViewHolder, position: Int) {
        val secret = secrets[position]
        with(holder) {
            titleView.text = secret.title
            subtitleView.text = secret.primaryFieldValue
            favouriteView.setImageResource(R.drawable.ic_favourite)
            // Without a known icon for the title, show its first letter instead
            if (IconProvider.titleIcons[secret.title] == null) {
                // Both views get their visibility set in each branch because holders are recycled
                // and would otherwise keep the previous row's state.
                iconView.visibility = View.INVISIBLE
                firstLetterView.visibility = View.VISIBLE
                firstLetterView.text = secret.title[0].toString()
            } else {
                iconView.visibility = View.VISIBLE
                firstLetterView.visibility = View.INVISIBLE
                val resourceId = IconProvider.titleIcons[secret.title] ?: R.drawable.ic_title_gmail
                iconView.setImageResource(resourceId)
            }
        }

        // The last row has no underline
        if (position == itemCount - 1) {
            // For example, with 3 items only position 2 hides it; the else branch restores the
            // underline on a recycled holder that was last before.
            holder.underlineView.visibility = View.GONE
        } else {
            holder.underlineView.visibility = View.VISIBLE
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PasswordViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_all_passwords, parent, false)
        return PasswordViewHolder(view)
    }

    /**
     * Declared inner so the click handlers can read the adapter's secrets and listener.
     */
    inner class PasswordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val subtitleView: TextView
        val firstLetterView: TextView
        val iconView: ImageView
        private val deleteView: ImageView
        val favouriteView: ImageView
        val underlineView: View

        init {
            titleView = itemView.findViewById(R.id.tvTitle)
            subtitleView = itemView.findViewById(R.id.tvSubTitle)
            firstLetterView = itemView.findViewById(R.id.tvFirstLetter)
            iconView = itemView.findViewById(R.id.ivIcon)
            deleteView = itemView.findViewById(R.id.ivDelete)
            favouriteView = itemView.findViewById(R.id.ivFavourite)
            underlineView = itemView.findViewById(R.id.viewUnderLine)

            // The delete icon stays hidden and gets no click handler, so this adapter never
            // reports onDeleteClick.
            deleteView.visibility = View.GONE

            // The position is read at click time rather than bind time, so the click maps to the
            // row's current index in the list. A tap after a refresh and before the next layout has
            // no position and is ignored.
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(adapterPosition, secrets[adapterPosition])
            }

            // Only reports the tap; any change to the favourite flag is left to the listener.
            favouriteView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onFavouriteClick(adapterPosition, secrets[adapterPosition])
            }
        }
    }
}
