/*
 * Supplies grid cells for a list of ImageItem objects shared with its owning screen, so the owner
 * changes the list and calls notifyDataSetChanged. Each cell's thumbnail is loaded by Picasso from
 * a MediaStore URI built from the item's imageId; the path only decides whether a load happens.
 * The cell is shown or hidden by the load result, and selection overlays are drawn from the
 * selectionMode flag and each item's isSelected.
 */
package com.valbevan.securevault.ui.documentselector.gallery

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import com.valbevan.securevault.R
import com.valbevan.securevault.model.ImageItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class GalleryImageAdapter(
    private val activity: Activity,
    private val imagePaths: ArrayList<ImageItem>
) : BaseAdapter() {

    private var inflater: LayoutInflater? = null
    /**
     * Set by the owner before notifyDataSetChanged; read in getView for every cell.
     */
    private var selectionMode: Boolean = false

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    override fun getCount(): Int {
        return imagePaths.size
    }

    override fun getItem(i: Int): Any {
        return imagePaths[i]
    }

    override fun getItemId(i: Int): Long {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return i.toLong()
    }

    override fun getView(
        i: Int,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var view: View? = convertView
        val viewHolder: ViewHolder
        if (inflater == null) {
            // The inflater is looked up once and cached for later calls.
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        if (view == null) {
            viewHolder = ViewHolder()
            view = inflater!!.inflate(R.layout.gv_gallery, null)
            viewHolder.itemView = view!!.findViewById(R.id.itemView)
            viewHolder.ivImage = view.findViewById(R.id.ivImage)
            viewHolder.ivOverlay1 = view.findViewById(R.id.ivOverlay1)
            viewHolder.ivOverlay2 = view.findViewById(R.id.ivOverlay2)
            view.tag = viewHolder
        } else {
            // Recycled views carry their holder in the tag, which avoids repeated findViewById
            // lookups.
            viewHolder = view.tag as ViewHolder
        }
        val imageItem = imagePaths[i]
        imageItem.path?.let {
            val imageUri: Uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageItem.imageId.toLong()
            )
            // Thumbnails are scaled and center-cropped to 256 by 256 pixels; on error the ic_error
            // drawable is shown while the callback hides the cell.
            Picasso.get()
                .load(imageUri)
                .error(R.drawable.ic_error)
                .centerCrop()
                .resize(256, 256)
                .into(
                    viewHolder.ivImage,
                    GalleryImageAdapter.ThumbnailCallback(
                        imageItem,
                        viewHolder
                    )
                )

        } ?: run {
            // With no path there is nothing to load: a pending load for the recycled cell is
            // dropped, and the cell is hidden as for a failed thumbnail.
            Picasso.get().cancelRequest(viewHolder.ivImage)
            viewHolder.itemView.visibility = View.GONE
        }
        // Both overlays are set on every call because a recycled view may still show the previous
        // item's state. In selection mode ivOverlay2 shows a selected or unselected icon and
        // ivOverlay1 is visible only for selected items.
        if (selectionMode) {
            viewHolder.ivOverlay2.visibility = View.VISIBLE
            if (imageItem.isSelected) {
                viewHolder.ivOverlay1.visibility = View.VISIBLE
                viewHolder.ivOverlay2.setImageResource(R.drawable.ic_image_selected)
            } else {
                viewHolder.ivOverlay1.visibility = View.GONE
                viewHolder.ivOverlay2.setImageResource(R.drawable.ic_image_unselected)
            }
        } else {
            viewHolder.ivOverlay1.visibility = View.GONE
            viewHolder.ivOverlay2.visibility = View.GONE
        }
        return view
    }

    class ViewHolder {
        lateinit var ivImage: ImageView
        lateinit var ivOverlay1: ImageView
        lateinit var ivOverlay2: ImageView
        lateinit var itemView: FrameLayout
    }

    class ThumbnailCallback(imageItem: ImageItem, private val holder: ViewHolder) : Callback {
        override fun onError(e: Exception?) {
            holder.itemView.visibility = View.GONE
        }

        override fun onSuccess() {
            // Success must make the cell visible again, since a recycled view may have been hidden
            // by an earlier failure or missing path.
            holder.itemView.visibility = View.VISIBLE
        }
    }
}
