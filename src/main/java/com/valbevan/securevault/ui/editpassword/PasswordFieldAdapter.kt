/*
 * Binds each Field of the shared list into an editable row and writes edits straight back into
 * those same Field objects. Card fields get the card layout and the rest get the text layout. Text
 * fields are set up by their type, and the two password types also get an eye icon. Each holder
 * registers itself as the watcher of its edit view, so typing updates the field and marks it
 * UPDATED unless it is still CREATED. A caller can set pendingFocusPosition before a rebind so
 * that row takes focus once.
 */
package com.valbevan.securevault.ui.editpassword

import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.model.CrudAction
import com.valbevan.securevault.model.InputType
import com.valbevan.securevault.ui.view.template.CardParts
import com.valbevan.securevault.ui.view.template.SVCardEdit
import com.valbevan.securevault.ui.view.template.SVTextEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback

class PasswordFieldAdapter(
        private val fields: List<Field>
) : RecyclerView.Adapter<PasswordFieldAdapter.FieldViewHolder>() {

    /**
     * -1 means no row is waiting for focus. Only the bind of the matching position consumes it and
     * resets it, so later rebinds of that row do not take focus again.
     */
    var pendingFocusPosition: Int = -1

    override fun getItemCount(): Int = fields.size

    private val spanFactory : Spannable.Factory = Spannable.Factory.getInstance()

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        // A fieldType matching none of these branches gets no binding here, though the focus
        // handling below still runs.
        when (field.fieldType) {
            InputType.Text.name, InputType.URL.name,InputType.Email.name,InputType.Phone.name, InputType.TextMultiline.name,
            InputType.Number.name, InputType.Date.name->
                bindPlainField(field, holder)
            InputType.TextPassword.name,InputType.NumericPassword.name ->
                bindPasswordField(field, holder)
            // The card's parts are kept in its own value, under SVCardEdit's labels.
            InputType.Card.name -> holder.cardEdit?.setCardValue(CardParts.read(field))
        }
        if (pendingFocusPosition == position) {
            pendingFocusPosition = -1
            holder.textEdit?.requestFocusAndShowKeyboard()
            holder.cardEdit?.clearText()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        // viewType is the position itself, so this reads the field at that position to pick a
        // layout; for example, a Card field at position 3 arrives as viewType 3 and gets the card
        // layout. Because every position has its own view type, a holder is only ever reused for
        // the same position.
        val field = fields[viewType]
        if(InputType.Card.name==field.fieldType){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_edit_password_card, parent, false)
            return FieldViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_edit_password_text, parent, false)
        return FieldViewHolder(view)
    }

    // The position doubles as view type so onCreateViewHolder can look up the field.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private fun bindPasswordField(field: Field, holder: FieldViewHolder) {
        holder.textEdit?.setTitle(field.title)
        // The value is set before textType. textType is then assigned while flagShouldWatch is
        // false, and the flag ends up true whatever it was before.
        holder.textEdit?.setTextSilently(field.value, 2)
        holder.textEdit?.flagShouldWatch = false
        holder.textEdit?.textType = InputType.valueOf(field.fieldType)
        holder.textEdit?.flagShouldWatch = true
        // The icon is looked up by the field's title and falls back to ic_category. The only
        // difference from bindPlainField is the eye drawable in the third slot.
        holder.textEdit?.setCompoundDrawables(IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category, 0, R.drawable.ic_eye_view_password, 0)
    }

    private fun bindPlainField(field: Field, holder: FieldViewHolder) {
        holder.textEdit?.setTitle(field.title)
        holder.textEdit?.setTextSilently(field.value, 2)
        holder.textEdit?.flagShouldWatch = false
        holder.textEdit?.textType = InputType.valueOf(field.fieldType)
        holder.textEdit?.flagShouldWatch = true
        holder.textEdit?.setCompoundDrawables(IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category, 0, 0, 0)
    }

    /**
     * Inner, so the callback can index the adapter's fields list by this holder's adapterPosition.
     */
    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),TextChangeCallback {

        /**
         * findViewById gives null when the inflated layout lacks this id, so which of these two is
         * set depends on the layout chosen in onCreateViewHolder.
         */
        val cardEdit :SVCardEdit? = itemView.findViewById(R.id.svCardEdit)

        val textEdit: SVTextEdit? = itemView.findViewById(R.id.svEditText)

        init {
            textEdit?.svTextWatcher = this
            cardEdit?.svTextWatcher = this
        }

        /**
         * The edit lands in the Field object held by the list, so whoever owns the list sees the
         * change without a copy. A field still CREATED keeps that status, so it is not marked
         * UPDATED.
         */
        override fun onTextEntered(text: String, title: String, view: View) {
            // A card's part arrives under its label, which is where the card keeps it.
            if (cardEdit != null) CardParts.write(fields[adapterPosition], title, text)
            else fields[adapterPosition].value = text
            if (fields[adapterPosition].localStatus != CrudAction.CREATED) {
                fields[adapterPosition].localStatus = CrudAction.UPDATED
            }
        }
    }

}
