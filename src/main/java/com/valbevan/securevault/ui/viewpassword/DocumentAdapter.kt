/*
 * Binds a list of documents to thumbnail cells in a RecyclerView and reports a tap on a thumbnail
 * to a DocumentSelectionListener, passing the whole list and the tapped position. The adapter
 * holds the caller's list by reference. The caller therefore changes that list in place and then
 * calls notifyDataSetChanged so the rows follow.
 */
package com.valbevan.securevault.ui.viewpassword

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.picker.DocumentSelectionListener
import com.squareup.picasso.Picasso

import java.io.File

class DocumentAdapter(
    private val documents: List<Document>,
    private val callback: DocumentSelectionListener
) :
    RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {

    override fun getItemCount(): Int {
        return documents.size
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = documents[position]
        // Encrypted documents keep their position, but their row is hidden, so the position
        // reported on a tap still matches the index in the full list.
        if (document.isEncrypted) {
            holder.itemView.visibility = View.GONE
        } else {
            holder.itemView.visibility = View.VISIBLE
            // A positive id reads the file from the documents folder under filesDir. An id of 0 or
            // less reads it from the same folder under cacheDir.
            val path = if (document.id > 0) {
                "${holder.categoryIcon.context?.filesDir?.absolutePath}/documents"
            } else {
                "${holder.categoryIcon.context?.cacheDir?.absolutePath}/documents"
            }

            // Picasso loads the file off the main thread and scales it to a 500 by 500 square,
            // cropped from the centre.
            Picasso.get()
                .load(File(path, document.fileName))
                .resize(500, 500)
                .centerCrop()
                .into(holder.categoryIcon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_documents, parent, false)
        return DocumentViewHolder(view);
    }

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryIcon: ImageView = itemView.findViewById(R.id.imageCategoryIcon)
        val documentName: TextView = itemView.findViewById(R.id.tvDocumentName)

        init {
            categoryIcon.setOnClickListener {
                // A tap after a refresh and before the next layout has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                callback.onDocumentsSelected(
                    documents as ArrayList<Document>,
                    adapterPosition
                )
            }
        }
    }
}
