/*
 * Binds a list of secrets to rows and passes row and favourite taps to a PasswordActionListener.
 * It keeps the list object the caller passes and reads it at both bind and click time, so the
 * caller changes that list in place and notifies. Each row shows the title, the primary field
 * value and a favourite icon. It also shows either an IconProvider icon looked up by exact title
 * or the title's first letter, and the last row has no underline.
 */
package com.valbevan.securevault.ui.dashboard.passwords3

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

class SecretAdapter(private val secrets: List<Secret>) : RecyclerView.Adapter<SecretAdapter.SecretViewHolder>() {

    /**
     * While this is null, taps are ignored.
     */
    var listener: PasswordActionListener? = null

    override fun getItemCount(): Int {
        return secrets.size
    }

    override fun onBindViewHolder(holder: SecretViewHolder, position: Int) {

        val secret = secrets[position]

        holder.titleView.text = secret.title
        holder.subtitleView.text = secret.primaryFieldValue

        if (secret.isFav) {
            holder.favouriteView.setImageResource(R.drawable.ic_favourite)
        } else {
            holder.favouriteView.setImageResource(R.drawable.ic_no_favourite)
        }

        // The lookup needs an exact title match; a title without an entry such as "Bank" shows the
        // letter "B" in place of an icon.
        if (IconProvider.titleIcons[secret.title] == null) {
            holder.iconView.visibility = View.INVISIBLE
            holder.firstLetterView.visibility = View.VISIBLE
            holder.firstLetterView.text = secret.title[0].toString()
        } else {
            holder.iconView.visibility = View.VISIBLE
            holder.firstLetterView.visibility = View.INVISIBLE
            holder.iconView.setImageResource(IconProvider.titleIcons[secret.title] ?: R.drawable.ic_title_gmail)
        }

        // For example, with three items position 2 hides its underline. After a data change every
        // row rebinds, so the previous last row gets its underline back.
        if ((position == itemCount - 1)) {
            holder.underlineView.visibility = View.GONE
        } else {
            holder.underlineView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecretViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.rv_all_passwords, parent, false)
        return SecretViewHolder(inflatedView)
    }

    /**
     * Inner so that click handlers can read the adapter's current secrets and listener.
     */
    inner class SecretViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val subtitleView: TextView = itemView.findViewById(R.id.tvSubTitle)
        val firstLetterView: TextView = itemView.findViewById(R.id.tvFirstLetter)
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
        val deleteView: ImageView = itemView.findViewById(R.id.ivDelete)
        val favouriteView: ImageView = itemView.findViewById(R.id.ivFavourite)
        val underlineView: View = itemView.findViewById(R.id.viewUnderLine)

        init {

            // The delete icon is hidden on every row and no click handler is set for it.
            deleteView.visibility = View.GONE

            // adapterPosition is read at click time, not bind time, so it matches the list as
            // currently bound. A tap after a refresh and before the next layout has no position and
            // is ignored.
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(adapterPosition, secrets[adapterPosition])
            }

            // Uses the same click-time position check as the row click.
            favouriteView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onFavouriteClick(adapterPosition, secrets[adapterPosition])
            }
        }
    }
}
