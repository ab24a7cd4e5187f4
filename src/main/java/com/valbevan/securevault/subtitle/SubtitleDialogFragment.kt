/*
 * Shows the subtitle field list inside a fragment that a DialogFragment hosts. The fields and the
 * selected field id come from the bundle that newInstance builds. setListener must be called
 * before onCreateView, because the listener is copied into the adapter only once, there. The close
 * button dismisses the parent dialog.
 */
package com.valbevan.securevault.subtitle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Field

class SubtitleDialogFragment : Fragment(), SubtitleListener {

    private var listener: SubtitleListener? = null
    lateinit var fields: ArrayList<Field>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.df_subtitle, container, false)
        // The non-null assertion throws if the fragment was not created through newInstance with a
        // "fields" entry.
        fields = arguments?.getParcelableArrayList<Field>("fields")!!
        val adapter = SubtitleAdapter(fields)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvSubtitle)
        val closeButton = view.findViewById<TextView>(R.id.buttonClose)
        // The cast fails unless the parent fragment is a DialogFragment.
        closeButton.setOnClickListener { (this.parentFragment as DialogFragment).dismiss() }
        adapter.listener = listener
        recyclerView.adapter = adapter
        // Bundle.getInt gives 0 when "field_id" is missing, so then the row with id 0, if any, is
        // marked.
        adapter.selectedId = arguments?.getInt("field_id")
        return view
    }

    companion object {
        fun newInstance(fieldId: Int, fields: ArrayList<Field>): SubtitleDialogFragment {

            val bundle = Bundle()
            bundle.putInt("field_id", fieldId)
            bundle.putParcelableArrayList("fields", fields)

            return SubtitleDialogFragment().apply { arguments = bundle }
        }
    }

    /**
     * Must run before onCreateView, because the adapter only receives the listener value held at
     * that point.
     */
    fun setListener(listener: SubtitleListener?) {
        this.listener = listener
    }

}
