/*
 * Shows a list of field templates inside a parent DialogFragment and reports the user's choice
 * through an AddFieldListener. Template rows come from TemplateViewModel into a FieldAdapter,
 * through a list that the observer and the adapter share. A tapped row triggers a lookup of its
 * FieldType, and the result becomes a new Field passed to the listener along with the parent
 * dialog. The host must set the listener; while it is null, picks and new-field clicks do nothing.
 * Both cancel and a pick cast parentFragment to DialogFragment, so this fragment must be a child
 * of one.
 */
package com.valbevan.securevault.customfield

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.FieldMaster
import com.valbevan.securevault.data.local.entity.FieldType
import com.valbevan.securevault.viewmodel.TemplateViewModel
import kotlinx.android.synthetic.main.df_add_field.view.*

/**
 * Lists all the fields which can be added to a secret.
 * Hosted inside a parent DialogFragment.
 */
class AddFieldFragment : Fragment(), View.OnClickListener,FieldPickListener {


    companion object {
        fun newInstance() : AddFieldFragment{

            // The arguments bundle starts empty, so the "fields" lookup in onCreateView finds
            // nothing unless a caller adds that key.
            val bundle = Bundle()
            return AddFieldFragment().apply {
                arguments = bundle
            }
        }
    }

    private lateinit var viewModel : TemplateViewModel
    var listener: AddFieldListener? =null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProviders.of(this) scopes the view model to this fragment, not to the parent
        // dialog.
        viewModel = ViewModelProviders.of(this).get(TemplateViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.df_add_field, container, false)
        // The adapter keeps this exact list, and FieldListObserver changes it in place, so updates
        // reach the adapter without building a new one.
        val list = ArrayList<FieldMaster>()
        val adapter = FieldAdapter(list)
        view.rvFields.adapter = adapter
        adapter.listener = this

        view.buttonCancel.setOnClickListener(this)
        view.buttonNewField.setOnClickListener(this)
        val fieldsArray = arguments?.getParcelableArrayList<Parcelable>("fields")

        // The fragment is the lifecycle owner, so template lists arrive only while it is active.
        viewModel.getTemplates().observe(this,FieldListObserver(list, adapter))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFieldPicked(fieldMaster: FieldMaster) {
        // Each pick starts its own observation, and the listener is called once for each non-null
        // FieldType that is delivered.
        viewModel.getTemplateDetail(fieldMaster.fieldTypeId).observe(this, object : Observer<FieldType> {
            override fun onChanged(t: FieldType?) {
                if (t != null) {
                    // The new Field takes its title from the picked row and its type from the
                    // FieldType name; every id is 0 and the value is empty.
                    val field = Field(id = 0, title = fieldMaster.title, value = "", fieldType = t.name, groupId = 0, secretId = 0)
                    listener?.onFieldChosen(field,parentFragment as DialogFragment)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonCancel -> {
                (parentFragment as DialogFragment).dismiss()
            }
            R.id.buttonNewField -> {
                listener?.onNewFieldClicked()
            }
        }
    }
    // Holds the same list and adapter that onCreateView created, so each emission refreshes the
    // list that is on screen.
    private class FieldListObserver(private val list : ArrayList<FieldMaster>, private val adapter: FieldAdapter) : Observer<List<FieldMaster>> {
        override fun onChanged(t: List<FieldMaster>?) {
            updateList(t)
        }

        private fun updateList(t: List<FieldMaster>?) {
            // A null emission leaves the list unchanged; other emissions replace its items.
            if (t != null) {
                list.clear()
                list.addAll(t)
                adapter.notifyDataSetChanged()
            }
        }

    }
}
