/*
 * Shows a full-screen, transparent dialog listing a secret's fields so the user can pick which
 * ones to send as plain text through the system share chooser. newInstance stores the secret and
 * field list in the arguments. onCreateDialog reads them back, restores each field's saved
 * sharable flag from SettingsPreferences, and gives that same list to FieldAdapter. Toggles in the
 * adapter change the list and call onFieldToggled, which keeps the share button enabled only while
 * at least one field is chosen. Pressing share saves the flags by field id before building the
 * message, so the next opening starts with the same selection.
 */
package com.valbevan.securevault.share

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.viewmodel.TemplateViewModel

class ShareFieldsDialog : DialogFragment(), View.OnClickListener, FieldSelectionListener {

    /**
     * Set in onCreateDialog. The toggle callback and the share click read it only after the rows
     * exist, so it is always initialised by then.
     */
    private lateinit var fields: ArrayList<Field>
    /**
     * Assigned before the adapter is attached, so onFieldToggled can always reach it.
     */
    private lateinit var buttonShare: Button

    // Public API -------------------------------------------------------------

    companion object {

        /**
         * The keys "secret" and "fields" must match those read in onCreateDialog. Without a field
         * list, the !! there throws.
         */
        fun newInstance(secret: Secret, fields: ArrayList<Field>): ShareFieldsDialog {
            val args = Bundle()
            args.putParcelable("secret", secret)
            args.putParcelableArrayList("fields", fields)

            val newFragment = ShareFieldsDialog()
            newFragment.arguments = args
            return newFragment
        }
    }

    /**
     * Overwrites whatever isSharable value came in with the parcel. It must run before the adapter
     * is built and before the button's initial enabled check.
     */
    private fun loadFieldStates() {
        fields.forEach {
            it.isSharable = SettingsPreferences.isEnabledForId(context!!, it.id.toLong())
        }
    }

    /**
     * Writes every field, including unselected ones, so a field turned off stays off the next time
     * the dialog opens.
     */
    private fun persistFieldStates() {
        fields.forEach {
            SettingsPreferences.setEnabledForId(context!!, it.id.toLong(), it.isSharable)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Runs after super.onStart, once the window exists. Stretching it to full screen lets
            // the clOutside layout cover the screen, so a tap beside the content dismisses the
            // dialog.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        val inflater = activity!!.layoutInflater
        val rootView = inflater.inflate(R.layout.df_share, null)

        rootView.findViewById<ConstraintLayout>(R.id.clOutside).setOnClickListener { dismiss() }
        dialog.setContentView(rootView)

        fields = arguments?.getParcelableArrayList<Field>("fields")!!
        val secret: Secret? = arguments?.getParcelable("secret")
        loadFieldStates()

        val rvFields: RecyclerView = rootView.findViewById(R.id.rvFields)
        buttonShare = rootView.findViewById(R.id.buttonShare)
        val cancelButton: TextView = rootView.findViewById(R.id.tvCancelButton)

        val fieldAdapter = FieldAdapter(fields)
        fieldAdapter.listener = this
        rvFields.adapter = fieldAdapter

        // For example, if no field has a stored flag set to true, the button starts disabled until
        // one is toggled on.
        buttonShare.isEnabled = fields.any { it.isSharable }

        buttonShare.setOnClickListener {
            persistFieldStates()

            val sharableFields = mutableListOf<Field>()
            fields.forEach {
                if (it.isSharable) {
                    sharableFields.add(it)
                }
            }

            // For a secret titled Bank with PIN=1234 selected, the text starts "Bank:\n\n PIN -
            // 1234\n". Fields appear in list order. A missing secret prints its title as "null".
            var text = "${secret?.title}:\n\n"
            sharableFields.forEach {
                text += " ${it.title} - ${it.value}\n"
            }
            // A fixed promotional sentence with a store link is appended after the field lines.
            text += " " +
                    "\n\nCheck out Secure Vault, I use it store all my credentials and documents securely. " +
                    "Get it for free https://play.google.com/store/apps/details?id=com.valbevan.securevault"

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            sendIntent.type = "text/plain"
            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older devices get the other
            // two flags without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            } else {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
            // The dialog stays open after the chooser starts.
            startActivity(Intent.createChooser(sendIntent, "Send this details to"))
        }
        cancelButton.setOnClickListener { dismiss() }

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * The whole list is checked again instead of using the isSharable argument, because turning
     * one field off must leave the button enabled while others are still on.
     */
    override fun onFieldToggled(position: Int, isSharable: Boolean) {
        buttonShare.isEnabled = fields.any { it.isSharable }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.buttonCancel) {
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fieldViewModel = ViewModelProvider(this).get(TemplateViewModel::class.java)
    }
}
