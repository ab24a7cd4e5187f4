/*
 * A PIN entry widget: an EditText whose text length controls a row of up to six dot icons, plus a
 * title, and an error message that shares space with a forgot-password link. Each text change goes
 * to afterTextChanged, which redraws the dots and reports the input, together with the current
 * title, to svTextWatcher. setError and taps on the error message switch between showing the error
 * and showing the link. The PIN length and the title are read from XML attributes at the end of
 * init.
 */
package com.valbevan.securevault.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valbevan.securevault.R
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.VibrationHelper

/** Edit view to display and input PIN and handle its interactions  */
@SuppressLint("ClickableViewAccessibility")
class SVPinEdit(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
    TextWatcher, View.OnClickListener {
    private val editText: EditText
    private val digit1Icon: ImageView
    private val digit2Icon: ImageView
    private val digit3Icon: ImageView
    private val digit4Icon: ImageView
    private val digit5Icon: ImageView
    private val digit6Icon: ImageView
    private val titleText: TextView
    private val forgotPasswordView: TextView
    private val errorText: TextView
    /**
     * The dot icons in display order. The icon at index i is filled once the text has more than i
     * characters.
     */
    private val digitIcons: Array<ImageView>
    /**
     * Read from the sv_pinLength attribute, defaulting to 6. It must not exceed 6, because
     * digitIcons has only six entries.
     */
    private val pinLength: Int
    /**
     * Called on every text change with the full input, the current title and the EditText, so the
     * receiver can tell which prompt the input belongs to.
     */
    var svTextWatcher: TextChangeCallback? = null
    var callback: PinEditListener? = null

    /**
     * Setting this runs afterTextChanged, so the dots and svTextWatcher update just as they do for
     * typed input.
     */
    var text: String
        get() = editText.text.toString()
        set(text) = editText.setText(text)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val input = s.toString()
        // With pinLength 4 and input "12", icons 0 and 1 are filled and icons 2 and 3 are empty.
        // Input longer than pinLength fills every icon, and icons at index pinLength or higher are
        // never changed.
        for (i in 0 until pinLength) {
            if (input.length > i) {
                digitIcons[i].setImageResource(R.drawable.ic_pin_text)
            } else {
                digitIcons[i].setImageResource(R.drawable.ic_pin_text_empty)
            }
        }
        if (svTextWatcher != null) {
            svTextWatcher!!.onTextEntered(input, titleText.text.toString(), editText)
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.tvForgotPassword) {
            if (callback != null) callback!!.onForgotPasswordClicked()
        } else if (view?.id == R.id.tvError) {
            // Dismissing the error brings back the link only if it was INVISIBLE. A link made GONE
            // by setForgotPasswordVisible stays hidden.
            errorText.visibility = INVISIBLE
            if (forgotPasswordView.visibility == INVISIBLE) forgotPasswordView.visibility = VISIBLE
        }
    }

    /** Sets the visibility of "Forgot password" link on PIN view */
    fun setForgotPasswordVisible(isEnable: Boolean) {
        // GONE marks the link as turned off. The error handling only switches between VISIBLE and
        // INVISIBLE, so it never shows a GONE link again.
        forgotPasswordView.visibility = if (isEnable) VISIBLE else GONE
    }

    /** Sets the enabled/disabled state of PIN edit */
    fun setEnabledEditText(isEnabled: Boolean) {
        editText.isEnabled = isEnabled
    }

    /** Sets the error string for PIN */
    fun setError(error: String?) {
        // Null clears the error the same way a tap on it does.
        if (error == null) {
            errorText.visibility = INVISIBLE
            if (forgotPasswordView.visibility == INVISIBLE) forgotPasswordView.visibility = VISIBLE
        } else {
            // Every non-null error vibrates, even when the same message is already showing. A
            // visible link is then hidden so the error can take its place.
            VibrationHelper.vibrate(context)
            if (forgotPasswordView.visibility == VISIBLE) forgotPasswordView.visibility = INVISIBLE
            errorText.visibility = VISIBLE
            errorText.text = error
        }
    }

    /** Sets the title string for PIN */
    fun setTitle(title: String) {
        titleText.text = title
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.sv_edit_pin, this, true)
        editText = view.findViewById(R.id.editText)
        digit1Icon = view.findViewById(R.id.ivDigit1)
        digit2Icon = view.findViewById(R.id.ivDigit2)
        digit3Icon = view.findViewById(R.id.ivDigit3)
        digit4Icon = view.findViewById(R.id.ivDigit4)
        digit5Icon = view.findViewById(R.id.ivDigit5)
        digit6Icon = view.findViewById(R.id.ivDigit6)
        titleText = view.findViewById(R.id.tvTitle)
        forgotPasswordView = view.findViewById(R.id.tvForgotPassword)
        errorText = view.findViewById(R.id.tvError)
        digitIcons = arrayOf(digit1Icon, digit2Icon, digit3Icon, digit4Icon, digit5Icon, digit6Icon)
        editText.addTextChangedListener(this)
        // Returning true consumes every touch, so the EditText's own tap handling never runs.
        // Instead the view takes focus, toggles the soft keyboard and moves the cursor to the end,
        // so new digits are added after the existing ones.
        editText.setOnTouchListener { _, _ ->
            editText.requestFocus()
            KeyboardHelper.toggleKeyboard(context)
            editText.setSelection(editText.length())
            true
        }
        editText.onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // The keyboard is hidden when focus leaves, so it does not stay open for
                    // another field.
                    KeyboardHelper.hideKeyboard(context, editText)
                }
            }
        forgotPasswordView.setOnClickListener(this)
        errorText.setOnClickListener(this)
        // If sv_title is missing, getString returns null and the title is left blank. The typed
        // array is recycled after both reads, as the framework requires.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SVPinEdit)
        pinLength = array.getInt(R.styleable.SVPinEdit_sv_pinLength, 6)
        titleText.text = array.getString(R.styleable.SVPinEdit_sv_title)
        array.recycle()
    }
}
