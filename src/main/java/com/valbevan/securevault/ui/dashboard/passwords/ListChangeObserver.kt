/*
 * Keeps the empty-state panel and the list mutually exclusive, copies each emitted list into the
 * ArrayList the adapter reads, then redraws. For example, an emission of zero secrets shows the
 * panel and hides the list, while a null emission changes nothing.
 */
package com.valbevan.securevault.ui.dashboard.passwords

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.data.local.entity.Secret

internal class ListChangeObserver constructor(
    private val layout: ConstraintLayout,
    private val recyclerView: RecyclerView,
    private val list: ArrayList<Secret>,
    private val adapter: PasswordListAdapter
) :
    Observer<List<Secret>> {
    override fun onChanged(secrets: List<Secret>?) {
        secrets?.let {
            layout.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            list.clear()
            list.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

}
