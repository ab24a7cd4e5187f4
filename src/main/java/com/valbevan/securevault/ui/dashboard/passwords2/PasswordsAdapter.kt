/*
 * Binds each Secret to a row showing its title, primary field value, favourite state, and either
 * an icon or the title's first letter. The list is held by reference: the owner changes its
 * contents and then calls notifyDataSetChanged. Clicks are forwarded through the nullable
 * listener, so taps do nothing until one is set.
 */
package com.valbevan.securevault.ui.dashboard.passwords2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Secret

class PasswordsAdapter(private val secrets: List<Secret>) :
    RecyclerView.Adapter<PasswordsAdapter.SecretViewHolder>() {

    /**
     * While null, row taps are ignored; AllPasswordsFragment sets it right after creating the
     * adapter.
     */
    var listener: PasswordActionListener? = null

    override fun getItemCount(): Int {
        return secrets.size
    }

    override fun onBindViewHolder(holder: SecretViewHolder, position: Int) {
        val secret = secrets[position]

        holder.titleView.text = secret.title
        holder.subtitleView.text = secret.primaryFieldValue
        holder.favouriteView.setImageResource(if (secret.isFav) R.drawable.ic_favourite else R.drawable.ic_no_favourite)

        // Titles without an entry in IconProvider.titleIcons show their first character instead.
        // Both views get explicit visibility on every bind because holders are recycled.
        if (IconProvider.titleIcons[secret.title] == null) {
            holder.iconView.visibility = View.INVISIBLE
            holder.firstLetterView.visibility = View.VISIBLE
            // Assumes a non-empty title, since indexing the first character of an empty string
            // throws.
            holder.firstLetterView.text = secret.title[0].toString()
        } else {
            holder.iconView.visibility = View.VISIBLE
            holder.firstLetterView.visibility = View.INVISIBLE

            holder.iconView.setImageResource(IconProvider.titleIcons[secret.title] ?: R.drawable.ic_title_gmail)
        }
        // Only the last row hides its divider; with 3 items, only position 2 is GONE. Every other
        // row sets it back to VISIBLE because a recycled holder may previously have been the last
        // row.
        if (position == itemCount - 1) holder.underLineView.visibility = View.GONE
        else holder.underLineView.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecretViewHolder {

        // attachToRoot is false because the RecyclerView attaches item views itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_all_passwords, parent, false)
        return SecretViewHolder(itemView)
    }

    /**
     * The class is inner so that its click handlers can read the adapter's listener and secrets.
     */
    inner class SecretViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val subtitleView: TextView = itemView.findViewById(R.id.tvSubTitle)
        val firstLetterView: TextView = itemView.findViewById(R.id.tvFirstLetter)
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
        val deleteView: ImageView = itemView.findViewById(R.id.ivDelete)
        val favouriteView: ImageView = itemView.findViewById(R.id.ivFavourite)
        val underLineView: View = itemView.findViewById(R.id.viewUnderLine)

        /**
         * Listeners are attached once per holder and read adapterPosition at click time, so they
         * follow whatever row the holder is currently bound to. A tap after a refresh and before the
         * next layout has no position and is ignored.
         */
        init {
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(adapterPosition, secrets[adapterPosition])
            }
            favouriteView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onFavouriteClick(adapterPosition, secrets[adapterPosition])
            }
            deleteView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onDeleteClick(adapterPosition, secrets[adapterPosition])
            }
        }
    }
}
