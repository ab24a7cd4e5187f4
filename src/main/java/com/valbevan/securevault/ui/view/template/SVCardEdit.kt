/*
 * Edit form for a payment card: it inflates its layout into itself, binds five SVTextEdit fields
 * and sets input types on four of them, leaving expiry as the layout defines it. setCardValue
 * fills the fields by localized label and clearText blanks them, while one watcher set on
 * svTextWatcher is shared by all five fields.
 */
package com.valbevan.securevault.ui.view.template

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.model.InputType

class SVCardEdit(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {


  private val cardNumberView: SVTextEdit
  private val expiryOnView: SVTextEdit
  private val cardHolderNameView: SVTextEdit
  private val cvvView: SVTextEdit
  private val pinView: SVTextEdit


  init {
    val view = LayoutInflater.from(context).inflate(R.layout.sv_card_edit, this)
    cardNumberView = view.findViewById(R.id.sveCardNumber)
    expiryOnView = view.findViewById(R.id.sveExpiryOn)
    cardHolderNameView = view.findViewById(R.id.sveCardHolderName)
    cvvView = view.findViewById(R.id.sveCvv)
    pinView = view.findViewById(R.id.svePin)

    cardNumberView.textType = InputType.Number
    cardHolderNameView.textType = InputType.Text
    cvvView.textType = InputType.Number
    pinView.textType = InputType.NumericPassword



    // Only the PIN field gets icons, given as drawable ids with 0 in the other two slots.
    pinView.setCompoundDrawables(R.drawable.ic_field_pin, 0, R.drawable.ic_eye_view_password, 0)


    // Starts every field blank through the same silent path as setCardValue.
    setCardValue(emptyMap())
  }

  /**
   * Blanks all fields before focusing the card number, so typing starts in an empty field.
   */
  fun clearText() {
    setCardValue(emptyMap())
    cardNumberView.requestFocusAndShowKeyboard()
  }

  /**
   * Stores the watcher and passes the same instance to every field; the value must be non-null,
   * since each hand-off uses !!.
   */
  var svTextWatcher: TextChangeCallback? = null
    set(value) {
      field = value
      with(cardHolderNameView) {
        svTextWatcher = value!!
      }
      with(cardNumberView) {
        svTextWatcher = value!!
      }
      with(expiryOnView) {
        svTextWatcher = value!!
      }
      with(cvvView) {
        svTextWatcher = value!!
      }
      with(pinView) {
        svTextWatcher = value!!
      }
    }

  /**
   * Keys are the localized resource strings, so map keys must match them in the current locale. A
   * missing key passes null to setTextSilently. Flag 2 keeps svTextWatcher from being told, so
   * binding a row is not taken for an edit.
   */
  fun setCardValue(fields: Map<String, Field>) {
    cardNumberView.setTextSilently(fields[context.getString(R.string.card_number)]?.value, 2)
    expiryOnView.setTextSilently(fields[context.getString(R.string.expiry_on)]?.value, 2)
    cardHolderNameView.setTextSilently(fields[context.getString(R.string.card_holder_name)]?.value, 2)
    cvvView.setTextSilently(fields[context.getString(R.string.cvv)]?.value, 2)
    pinView.setTextSilently(fields[context.getString(R.string.pin)]?.value, 2)
  }
}
