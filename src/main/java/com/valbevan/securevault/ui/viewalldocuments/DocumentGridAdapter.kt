/*
 * Binds a list of Document items to grid cells and loads each file through Picasso as a 256 by 256
 * center-cropped thumbnail. Taps and long presses on a cell become AdapterView-style listener
 * calls that carry the cell's adapter position and a null parent. The selectionMode flag is set
 * from outside and only takes effect on the next rebind, for example after notifyDataSetChanged.
 */
package com.valbevan.securevault.ui.viewalldocuments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Document
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The adapter keeps the reference it is given, so changes the caller makes to that list appear
 * after a notify call.
 */
class DocumentGridAdapter(private val documents: List<Document>) :
    RecyclerView.Adapter<DocumentGridAdapter.DocumentViewHolder>() {

    var selectionMode = false
    var itemClickListener: AdapterView.OnItemClickListener? = null
    var itemLongClickListener: AdapterView.OnItemLongClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.gv_gallery, parent, false)
        return DocumentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = documents[position]
        val fileName = document.fileName
        // Stored documents live in the files directory, unsaved ones in the cache directory.
        val pathString: String = if (document.id > 0) {
            holder.image.context?.filesDir?.absolutePath + "/documents"
        } else {
            holder.image.context?.cacheDir?.absolutePath + "/documents"
        }
        val request = Picasso.get().load(File(pathString, fileName))
        request.centerCrop()
        // Center-cropping to a fixed square fills the grid cell whatever the image's aspect ratio.
        request.resize(256, 256)
        request.into(holder.image)

        if (selectionMode) {
            holder.checkbox.visibility = View.VISIBLE
            // In selection mode the checkbox is shown, and both the overlay and the selected icon
            // follow document.isUploaded.
            if (document.isUploaded) {
                holder.overlay.visibility = View.VISIBLE
                holder.checkbox.setImageResource(R.drawable.ic_image_selected)
            } else {
                holder.overlay.visibility = View.GONE
                holder.checkbox.setImageResource(R.drawable.ic_image_unselected)
            }
        } else {
            // Both views are hidden explicitly because recycled holders may still show them from
            // an earlier binding.
            holder.overlay.visibility = View.GONE
            holder.checkbox.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = documents.size

    /**
     * As an inner class, its click handlers read the adapter's listener fields at click time, so
     * listeners assigned after the holder is created still take effect.
     */
    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.ivImage)
        val overlay: ImageView = itemView.findViewById<ImageView>(R.id.ivOverlay1)
        val checkbox: ImageView = itemView.findViewById<ImageView>(R.id.ivOverlay2)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A tap after a refresh and before the next layout has no position and is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // The parent argument is always null here, and getItemId returns the default
                    // RecyclerView value unless it is overridden.
                    itemClickListener?.onItemClick(
                        null,
                        itemView,
                        adapterPosition,
                        getItemId(adapterPosition)
                    )
                }
            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // For a cell with no position, false is returned so the press is not consumed.
                    // Otherwise a long-click listener must be set, or the force-unwrap throws.
                    if (adapterPosition == RecyclerView.NO_POSITION) return false
                    return itemLongClickListener?.onItemLongClick(
                        null,
                        itemView,
                        adapterPosition,
                        getItemId(adapterPosition)
                    )!!
                }
            })
        }
    }
}
