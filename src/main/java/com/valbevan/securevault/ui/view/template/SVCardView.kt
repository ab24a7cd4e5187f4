/*
 * Read-only display of a payment card: five value TextViews and their five labels are inflated
 * into this layout, and all ten share one click handler. onClick maps each id, value or label
 * alike, to one CardCallback method, so tapping a label acts as tapping its value. Data comes in
 * either as a Field map keyed by localized labels through setCardValue or as a CardData through
 * setValue, and both show a placeholder string in place of a missing part.
 */
package com.valbevan.securevault.ui.view.template

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valbevan.securevault.R
import com.valbevan.securevault.core.card.CardData
import com.valbevan.securevault.data.local.entity.Field

class SVCardView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
  View.OnClickListener {
  private val cardNumberView: TextView
  private val expiryOnView: TextView
  private val holderNameView: TextView
  private val cvvView: TextView
  private val pinView: TextView


  init {
    val v = LayoutInflater.from(context).inflate(R.layout.sv_card_view, this)
    cardNumberView = v.findViewById(R.id.tvCardNumber)
    expiryOnView = v.findViewById(R.id.tvExpiryOn)
    holderNameView = v.findViewById(R.id.tvHolderName)
    cvvView = v.findViewById(R.id.tvCvv)
    pinView = v.findViewById(R.id.tvPin)

    val cardNumberTv = v.findViewById<TextView>(R.id.tvLableCardNumber)
    val cardExpiryTv = v.findViewById<TextView>(R.id.tvLableExpiryOn)
    val cardHolderTv = v.findViewById<TextView>(R.id.tvLabelHolderName)
    val cvvNumberTv = v.findViewById<TextView>(R.id.tvLabelCvv)
    val pinNumberTv = v.findViewById<TextView>(R.id.tvLabelPin)

    cardNumberView.setOnClickListener(this)
    expiryOnView.setOnClickListener(this)
    holderNameView.setOnClickListener(this)
    cvvView.setOnClickListener(this)
    pinView.setOnClickListener(this)

    cardNumberTv.setOnClickListener(this)
    cardExpiryTv.setOnClickListener(this)
    cardHolderTv.setOnClickListener(this)
    cvvNumberTv.setOnClickListener(this)
    pinNumberTv.setOnClickListener(this)

    // Fills the views from a default CardData right away, so the layout's own text is replaced
    // before anything is bound.
    setValue(CardData())
  }

  /**
   * A null view or an unknown id matches no branch, and while svCardCallback is null a click does
   * nothing.
   */
  override fun onClick(view: View?) {
    when (view?.id) {
      R.id.tvCardNumber, R.id.tvLableCardNumber -> {
        svCardCallback?.onCardNumberClick()
      }
      R.id.tvExpiryOn, R.id.tvLableExpiryOn -> {
        svCardCallback?.onExpiryOnClick()
      }
      R.id.tvHolderName, R.id.tvLabelHolderName -> {
        svCardCallback?.onHolderNameClick()
      }
      R.id.tvCvv, R.id.tvLabelCvv -> {
        svCardCallback?.onCvvClick()
      }
      R.id.tvPin, R.id.tvLabelPin -> {
        svCardCallback?.onPinClick()
      }
    }
  }

  /**
   * The setter only stores the callback; it may be attached after construction, and clicks before
   * then are dropped.
   */
  var svCardCallback: CardCallback? = null
    set(value) {
      field = value
    }


  /**
   * A placeholder is used only when the map has no entry for a key; for example a map holding just
   * the card-number key shows that Field's value and the four without-strings for expiry, name,
   * CVV and PIN.
   */
  fun setCardValue(fields: Map<String, Field>) {
    cardNumberView.text = if (fields[context.getString(R.string.card_number)] == null) {
      context.getString(R.string.card_without_number)
    } else {
      fields[context.getString(R.string.card_number)]?.value
    }
    expiryOnView.text = if (fields[context.getString(R.string.expiry_on)] == null) {
      context.getString(R.string.card_without_expiry_on)
    } else {
      fields[context.getString(R.string.expiry_on)]?.value
    }
    holderNameView.text = if (fields[context.getString(R.string.card_holder_name)] == null) {
      context.getString(R.string.card_without_name)
    } else {
      fields[context.getString(R.string.card_holder_name)]?.value
    }
    cvvView.text = if (fields[context.getString(R.string.cvv)] == null) {
      context.getString(R.string.card_without_cvv)
    } else {
      fields[context.getString(R.string.cvv)]?.value
    }
    pinView.text = if (fields[context.getString(R.string.pin)] == null) {
      context.getString(R.string.card_without_pin)
    } else {
      fields[context.getString(R.string.pin)]?.value
    }
  }

  /**
   * Falls back only on null: an empty string in CardData is shown as empty, not replaced by the
   * placeholder.
   */
  fun setValue(value: CardData) {
    cardNumberView.text = value.cardNumber ?: context.getString(R.string.card_without_number)
    expiryOnView.text = value.expiryOn ?: context.getString(R.string.card_without_expiry_on)
    holderNameView.text = value.cardHolderName ?: context.getString(R.string.card_without_name)
    cvvView.text = value.cvv ?: context.getString(R.string.card_without_cvv)
    pinView.text = value.pin ?: context.getString(R.string.card_without_pin)
  }

}
