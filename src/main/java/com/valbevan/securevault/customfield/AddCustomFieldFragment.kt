/*
 * Child fragment of a BottomAlertDialogFragment that lets the user name a new custom field and
 * choose plain text or password input, and then hands a new Field and the parent dialog to
 * AddFieldListener. In onCreateView it registers itself as the parent's dismiss listener, so the
 * keyboard is hidden when the parent closes. onResume focuses the name input and asks for focus
 * again on the UI thread about one second later. A picked FieldMaster is first looked up through
 * TemplateViewModel, and its type name is passed on in the same way.
 */
package com.valbevan.securevault.customfield

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.FieldMaster
import com.valbevan.securevault.ui.alert.BottomAlertDialogFragment
import com.valbevan.securevault.ui.alert.DismissListener
import com.valbevan.securevault.model.InputType
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.viewmodel.TemplateViewModel
import kotlinx.android.synthetic.main.df_add_custom_field.*
import java.util.Timer
import java.util.TimerTask

class AddCustomFieldFragment : Fragment(), View.OnClickListener, FieldPickListener, DismissListener {

    private lateinit var cbPasswordType: AppCompatCheckBox
    private lateinit var viewModel: TemplateViewModel
    /**
     * When null, created fields are built and then dropped without any callback.
     */
    var listener: AddFieldListener? = null

    companion object FACTORY {
        fun newInstance(): AddCustomFieldFragment {
            val args = Bundle()
            val fragment = AddCustomFieldFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
                R.layout.df_add_custom_field,
                container, false
        )
        cbPasswordType = rootView.findViewById(R.id.cbPasswordType)
        val cancelButton = rootView.findViewById<Button>(R.id.buttonCancel)
        val addButton = rootView.findViewById<Button>(R.id.buttonCreate)
        cancelButton.setOnClickListener(this)
        addButton.setOnClickListener(this)

        // This fragment must be hosted as a child of BottomAlertDialogFragment; any other parent
        // makes this cast throw.
        val alertFragment = this.parentFragment as BottomAlertDialogFragment
        alertFragment.setDismissListener(this)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        etFieldName.requestFocusAndShowKeyboard()
        // The timer thread is not a daemon, because isDaemon is false; the task cancels the timer
        // itself so that the thread can end.
        val timer = Timer("SettingUp", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                // One task only, so the timer's thread ends after it.
                timer.cancel()
                // The focus call must go back to the UI thread; activity?. skips it if the
                // fragment has been detached by the time the second has passed.
                activity?.runOnUiThread {
                    etFieldName?.requestFocus(View.FOCUS_UP)
                }
            }
        }, 1000)
    }

    override fun onFieldPicked(fieldMaster: FieldMaster) {
        // viewModel is assigned in onCreate, so this must not run before then. Each emission that
        // is not null sends another field to the listener, for as long as this fragment is
        // started.
        viewModel.getTemplateDetail(fieldMaster.fieldTypeId).observe(this, Observer {
            // Only the looked-up type name goes into the new Field; its text arguments are
            // otherwise empty.
            it?.also { fieldType ->
                val field = Field(0, 0, 0, "", "", fieldType.name)
                listener?.onFieldChosen(field, this.parentFragment as DialogFragment)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonCancel -> {
                var alertFragment = this.parentFragment as BottomAlertDialogFragment
                alertFragment.dismiss()
            }
            R.id.buttonCreate -> {
                // A blank name, such as "   ", is only logged, and the parent dialog stays open.
                if (!etFieldName.getText().isBlank()) {
                    var fieldType = InputType.Text.name

                    // Text input is the default type, and the checkbox switches it to
                    // TextPassword.
                    if (cbPasswordType.isChecked) {
                        fieldType = InputType.TextPassword.name
                    }
                    val field = Field(0, 0,0, etFieldName.getText(), "", fieldType)
                    // Closing the parent dialog is left to the listener, which gets the parent as
                    // a DialogFragment.
                    listener?.onFieldChosen(field, this.parentFragment as DialogFragment)
                } else {
                    Log.e(AddFieldFragment::class.java.simpleName, "Please fill something")
                }
            }
        }
    }

    override fun onDismiss() {
        // Hides the keyboard that onResume brought up when the parent dialog is dismissed.
        KeyboardHelper.hideKeyboard(requireContext(), etFieldName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(TemplateViewModel::class.java)
    }

}
