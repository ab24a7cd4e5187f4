/*
 * Binds a list of Field records to RecyclerView rows, inflating a card layout for Card fields and
 * a text layout for all others, then filling in the title, the value and the side icons according
 * to the field's type string. Because getItemViewType returns the position, onCreateViewHolder
 * receives a position as its type and chooses the layout from that field. Password values are
 * drawn as a run of dot images unless the field's isVisible flag is set, and the holder's drawable
 * tap flips that flag on the shared Field and redraws the row. Taps on the title or value copy the
 * value to the clipboard, and drawable taps on Phone or URL rows start a dial or view intent.
 */
package com.valbevan.securevault.ui.viewpassword

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.model.InputType
import com.valbevan.securevault.ui.view.template.CardParts
import com.valbevan.securevault.ui.view.template.DrawableClickListener
import com.valbevan.securevault.ui.view.template.SVCardView
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.util.ViewFader
import com.valbevan.securevault.view.CenteredDrawable

/**
 * The list is kept as given, and binding, clicks and drawable taps all index into it by adapter
 * position, so its size and order must match what the RecyclerView was last told.
 */
class PasswordFieldAdapter internal constructor(private val fields: List<Field>) : RecyclerView.Adapter<PasswordFieldAdapter.FieldViewHolder>() {
    /**
     * A single factory shared by every call to buildMaskedText, each of which wraps its value in a
     * new Spannable.
     */
    private val spannableFactory: Spannable.Factory = Spannable.Factory.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): FieldViewHolder {
        // Here type is a position, e.g. type 3 means fields[3] decides which layout is inflated.
        val field = fields[type]
        // Types are compared as enum name strings, so fieldType must hold the exact name, such as
        // the string InputType.Card.name gives.
        if (InputType.Card.name == field.fieldType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_view_password_card, parent, false)
            return FieldViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_view_password_text, parent, false)
        return FieldViewHolder(view)
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        // A fieldType matching none of these names leaves the row's title and value as inflated;
        // only the underline rule below still applies.
        when (field.fieldType) {
            InputType.Text.name, InputType.URL.name, InputType.Email.name, InputType.Phone.name, InputType.TextMultiline.name,
            InputType.Number.name, InputType.Date.name -> {
                bindTextField(field, holder)
            }
            InputType.TextPassword.name, InputType.NumericPassword.name -> {
                bindPasswordField(field, holder)
            }
            // The card's parts are kept in its own value, under SVCardView's labels.
            InputType.Card.name -> {
                holder.svCardView?.setCardValue(CardParts.read(field))
            }
        }
        // Only the last row hides its divider: with 5 fields, position 4 hides it and positions 0
        // to 3 show it. Both states are set explicitly so that a rebound holder never keeps the
        // other one.
        if (position == getItemCount() - 1) {
            holder.underline?.visibility = View.GONE
        } else {
            holder.underline?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return fields.size
    }

    // Each position gets its own view type so the layout can be chosen per field
    override fun getItemViewType(position: Int): Int {
        // As a result no two positions share a view type, so a holder created for one position is
        // only ever rebound to that same position.
        return position
    }

    private fun bindTextField(field: Field, holder: FieldViewHolder) {
        holder.titleView?.text = field.title
        holder.valueView?.text = field.value
        // 0 means no right icon; only Phone and URL get one, matching the types whose drawable
        // taps start an intent in the holder.
        var drawableToUse = 0
        when (field.fieldType) {
            InputType.Phone.name -> {
                drawableToUse = R.drawable.ic_call
            }
            InputType.URL.name -> {
                drawableToUse = R.drawable.ic_url_link
            }
        }
        // Titles with no entry in IconProvider.fieldIcons fall back to the generic category icon.
        val iconId = IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category
        // Multiline values take the CenteredDrawable path with its 30 px vertical offset and no
        // right icon; every other text type takes the tinted path with the optional right icon.
        if (field.fieldType == InputType.TextMultiline.name) {
            applyBoundedIcons(iconId, 0, 0, 0, holder.valueView!!)
        } else {
            applyTintedIcons(iconId, 0, drawableToUse, 0, holder.valueView!!)
        }
    }

    private fun bindPasswordField(field: Field, holder: FieldViewHolder) {
        holder.titleView?.text = field.title
        // isVisible is stored on the Field itself, so a reveal toggled by a tap is still in effect
        // when this row is bound again.
        if (!field.isVisible) {
            holder.valueView?.text = buildMaskedText(holder.context, field.value)
        } else {
            holder.valueView?.text = field.value
        }
        val iconId = IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category
        // Binding always starts from the view-eye icon; the holder's drawable tap swaps it for the
        // hide-eye icon while the value is revealed.
        applyTintedIcons(iconId, 0, R.drawable.ic_eye_view_password, 0, holder.valueView!!)
    }

    /**
     * Only the left and right ids are read, and the top and bottom slots are always set to null.
     * An id of 0 leaves that side empty.
     */
    private fun applyTintedIcons(leftId: Int, topId: Int, rightId: Int, bottomId: Int, textView: TextView) {
        var leftDrawable: Drawable? = null
        var rightDrawable: Drawable? = null
        if (leftId != 0) {
            leftDrawable = ContextCompat.getDrawable(textView.context, leftId)
        }
        if (leftDrawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            leftDrawable.mutate()
            // Only the left icon is tinted with the primary color; the right icon keeps its own
            // colors.
            DrawableCompat.setTint(leftDrawable, ContextCompat.getColor(textView.context, R.color.colorPrimary))
            DrawableCompat.setTintMode(leftDrawable, PorterDuff.Mode.SRC_IN)
        }
        if (rightId != 0) {
            rightDrawable = ContextCompat.getDrawable(textView.context, rightId)
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null)
    }

    private fun applyBoundedIcons(leftId: Int, topId: Int, rightId: Int, bottomId: Int, textView: TextView) {
        var leftDrawable: Drawable? = null
        var rightDrawable: Drawable? = null
        if (leftId != 0) {
            leftDrawable = ContextCompat.getDrawable(textView.context, leftId)
        }
        if (rightId != 0) {
            rightDrawable = ContextCompat.getDrawable(textView.context, rightId)
        }
        var centeredLeftDrawable: CenteredDrawable? = null
        var centeredRightDrawable: CenteredDrawable? = null
        if (leftDrawable != null) {
            centeredLeftDrawable = CenteredDrawable(leftDrawable)
            // The inner drawable sits 30 px below the wrapper's bounds, e.g. a 24 by 24 icon spans
            // 30 to 54 vertically while the wrapper spans 0 to 24; how that offset is drawn is up
            // to CenteredDrawable.
            leftDrawable.setBounds(0, 30, leftDrawable.intrinsicWidth, leftDrawable.intrinsicHeight + 30)
            centeredLeftDrawable.setBounds(0, 0, leftDrawable.intrinsicWidth, leftDrawable.intrinsicHeight)
            centeredLeftDrawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(textView.context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN))
        }
        if (rightDrawable != null) {
            centeredRightDrawable = CenteredDrawable(rightDrawable)
            rightDrawable.setBounds(0, 30, rightDrawable.intrinsicWidth, rightDrawable.intrinsicHeight + 30)
            centeredRightDrawable.setBounds(0, 0, rightDrawable.intrinsicWidth, rightDrawable.intrinsicHeight)
            centeredRightDrawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(textView.context, android.R.color.transparent), PorterDuff.Mode.SRC_IN))
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(centeredLeftDrawable, null, centeredRightDrawable, null)
    }

    // Replaces every character with a password-dot image span
    private fun buildMaskedText(context: Context, value: CharSequence?): Spannable? {
        // A null value gives null text, which callers assign straight to the TextView.
        if (value == null) {
            return null
        }
        val spannable = spannableFactory.newSpannable(value)
        var index = 0
        val total = value.length
        // One span per character, each one character long: a 6-character value gets spans at 0..1
        // through 5..6. The underlying text still holds the real characters, and only the drawing
        // is replaced.
        while (index < total) {
            // A fresh ImageSpan is needed at each index, because calling setSpan again with the
            // same span object moves it rather than adding a second one.
            val imageSpan = ImageSpan(context, R.drawable.ic_password_text)
            spannable.setSpan(imageSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            index += 1
        }
        return spannable
    }

    /**
     * Every view is looked up by id and is nullable, since the card and text layouts need not
     * contain the same ids.
     */
    inner class FieldViewHolder @SuppressLint("ClickableViewAccessibility")
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val context: Context = itemView.context
        val titleView: TextView? = itemView.findViewById(R.id.tvTitle)
        val valueView: TextView? = itemView.findViewById(R.id.tvValue)
        val svCardView: SVCardView? = itemView.findViewById(R.id.svCardView)
        private val llCopy: LinearLayout?
        val underline: View?

        private fun copyValueToClipboard() {
            // onClick has already checked that adapterPosition is not NO_POSITION before this
            // runs, so the index is within the list.
            val value = fields[adapterPosition].value
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip holds field.value itself, even for a masked password, because the mask
            // exists only as spans on the displayed text.
            val clipData = ClipData.newPlainText("Lable", value)
            clipboardManager.primaryClip = clipData
            // llCopy is passed as found, and it is null when the inflated layout has no llCopy
            // view.
            ViewFader.fadeIn(llCopy)
        }

        override fun onClick(view: View?) {
            // Only taps on the title or the value copy; clicks on other views are ignored, and so is
            // a tap after a refresh and before the next layout, when the row has no position.
            if ((view?.id == R.id.tvTitle || view?.id == R.id.tvValue) && adapterPosition != RecyclerView.NO_POSITION) {
                copyValueToClipboard()
            }
        }

        init {
            // init runs after the property initializers declared above it, so titleView and
            // valueView are already looked up when the listeners below are attached.
            llCopy = itemView.findViewById(R.id.llCopy)
            val clCopy1: ConstraintLayout? = itemView.findViewById(R.id.clCopy1)
            val clCopy2: ConstraintLayout? = itemView.findViewById(R.id.clCopy2)
            val tvCopied1: TextView? = itemView.findViewById(R.id.tvCopied1)
            val tvCopied2: TextView? = itemView.findViewById(R.id.tvCopied2)
            underline = itemView.findViewById(R.id.viewUnderLine)
            // The holder is itself the click listener for both views, and onClick filters taps by
            // view id.
            titleView?.setOnClickListener(this)
            valueView?.setOnClickListener(this)

            //Click event on Value
            valueView?.setOnTouchListener(object : DrawableClickListener() {
                override fun onDrawableClick(textView: TextView) {
                    // Whether a drawable tap does anything depends on the field type; Text and
                    // TextMultiline fields fall through, and so does a tap that comes before the
                    // next layout after a refresh, when the row has no position.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // This is the shared list entry, so toggling isVisible here is also what
                    // bindPasswordField reads on the next bind.
                    val field = fields[adapterPosition]
                    when (field.fieldType) {
                        InputType.TextPassword.name, InputType.NumericPassword.name -> {
                            field.isVisible = !field.isVisible
                            if (!field.isVisible) {
                                textView.text = buildMaskedText(context, field.value)
                                val iconId = IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category
                                // Hidden pairs with the view-eye icon and revealed pairs with the
                                // hide-eye icon, the same pairing that bindPasswordField starts
                                // from.
                                applyTintedIcons(iconId, 0, R.drawable.ic_eye_view_password, 0, valueView!!)
                            } else {
                                textView.text = field.value
                                val iconId = IconProvider.fieldIcons[field.title] ?: R.drawable.ic_category
                                applyTintedIcons(iconId, 0, R.drawable.ic_eye_hide_password, 0, valueView!!)
                            }
                        }
                        InputType.Phone.name -> {
                            // The value is appended to tel: unchanged; ACTION_DIAL opens the
                            // dialer with the number filled in and does not place the call.
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + field.value))
                            context.startActivity(intent)
                        }
                        InputType.Email.name -> {
                            // Email rows only show a toast, and no mail app is started.
                            ToastHelper.showToast(context, "Open Mail")
                        }
                        InputType.URL.name -> {
                            var searchAddress = field.value
                            val uri = Uri.parse(searchAddress)
                            if (uri.scheme == null) {
                                searchAddress = "http://" + field.value
                            }
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(searchAddress))
                            context.startActivity(intent)
                        }
                    }
                }
            })
        }
    }
}
