/*
 * Callbacks through which a picker hands selected or saved Document lists back.
 */
package com.valbevan.securevault.picker

import com.valbevan.securevault.data.local.entity.Document

interface DocumentSelectionListener {
    fun onDocumentsSelected(items: ArrayList<Document>, selectedIndex: Int)
    fun onDocumentsSaved(items: List<Document>)
}
