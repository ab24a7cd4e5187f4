/*
 * Builds a titled input field from an inflated layout with a title, an edit text and an error
 * line, set up from XML attributes and then by setters. The view is its own TextWatcher and focus
 * listener for the edit text. Every change clears the error and, unless flagShouldWatch is off,
 * reaches svTextWatcher. For password types a DrawableClickListener toggles masking when the end
 * icon is tapped. The textType setter reads touchListener, which init creates only near its end,
 * so init attaches it again afterwards.
 */
package com.valbevan.securevault.ui.view.template

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.valbevan.securevault.R
import com.valbevan.securevault.model.InputType
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.VibrationHelper
import com.valbevan.securevault.view.CenteredDrawable
import com.valbevan.securevault.ui.view.CFEditText

class SVTextEdit(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), TextWatcher, View.OnFocusChangeListener {

    /**
     * Gets the text, the title's current text and the edit view after each change, except while
     * flagShouldWatch is false.
     */
    var svTextWatcher: TextChangeCallback? = null
    /**
     * It is null until the end of init, so the textType setter attaches null while init runs.
     */
    private var touchListener: DrawableClickListener? = null
    /**
     * setTextSilently clears it for one setText call and then forces it back to true, even if a
     * caller had set it false.
     */
    var flagShouldWatch = true
    /**
     * Kept so the password toggle can redraw the same start icon; 0 means no start icon. The
     * layout's sv_leftDrawable and the single-line path of setCompoundDrawables set it.
     */
    private var leftDrawableRes: Int = 0
    /**
     * Runs before the password toggle on each end-icon tap; setCallback sets it and clearCallback
     * clears it.
     */
    private var drawableClickListener: DrawableClickListener? = null

    private val editText: CFEditText
    private val titleView: TextView
    private val errorView: TextView
    /**
     * It is true when sv_lines is not 1, or after textType becomes TextMultiline.
     * setDrawablesToEditText checks it, whereas setCompoundDrawables checks textType.
     */
    private var isMultiline: Boolean = false
    /**
     * Choosing another type later does not undo the four lines or isMultiline set for
     * TextMultiline.
     */
    var textType: InputType = InputType.Text
        @SuppressLint("ClickableViewAccessibility")
        set(value) {
            field = value
            if (value == InputType.TextPassword || value == InputType.NumericPassword) {
                editText.setOnTouchListener(touchListener)
            }
            if (value == InputType.TextMultiline) {
                editText.setLines(4)
                editText.gravity = Gravity.TOP or Gravity.START
                isMultiline = true
            }
            editText.inputType = getAndroidInputType(value)
        }

    init {
        // Inflating with this as root adds the layout's children to this ConstraintLayout, so the
        // lookups below search this view.
        val view = LayoutInflater.from(context).inflate(R.layout.sv_edittext, this)
        editText = view.findViewById(R.id.editText)
        titleView = view.findViewById(R.id.textView)
        errorView = view.findViewById(R.id.tvError)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SVTextEdit)
        val lines = attributes.getInteger(R.styleable.SVTextEdit_sv_lines, 1)
        editText.setText(attributes.getString(R.styleable.SVTextEdit_sv_text))
        editText.hint = attributes.getString(R.styleable.SVTextEdit_hint)
        editText.setLines(lines)
        titleView.text = attributes.getString(R.styleable.SVTextEdit_sv_title)
        // This must be set before setDrawablesToEditText below, which reads it.
        isMultiline = (lines == 1).not()
        // It is registered after the sv_text setText above, so the initial text never passes
        // through afterTextChanged.
        editText.addTextChangedListener(this)
        // The default 1 is TYPE_CLASS_TEXT. 18 is TYPE_CLASS_NUMBER (2) plus
        // TYPE_NUMBER_VARIATION_PASSWORD (16), and 129 is TYPE_CLASS_TEXT (1) plus
        // TYPE_TEXT_VARIATION_PASSWORD (128). Every other value maps to Text.
        val androidInputType = attributes.getInteger(R.styleable.SVTextEdit_android_inputType, 1)
        when(androidInputType) {
            18 -> textType = InputType.NumericPassword
            129 -> textType = InputType.TextPassword
            else -> textType = InputType.Text
        }
        // This overwrites what the setter wrote, so the layout's exact flags stay. For example, 33
        // leaves textType as Text while the edit text keeps 33.
        editText.inputType = androidInputType
        editText.onFocusChangeListener = this
        setDrawablesToEditText(attributes)
        attributes.recycle()
        // Each end-icon tap calls drawableClickListener first; only password types then toggle
        // masking.
        touchListener = object : DrawableClickListener() {
            override fun onDrawableClick(textView: TextView) {
                drawableClickListener?.onDrawableClick(textView)
                if (textType == InputType.TextPassword || textType == InputType.NumericPassword) {
                    // Toggle password visibility and swap the eye icon
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        // A password input type installs PasswordTransformationMethod, so the
                        // first tap unmasks the text and shows the hide icon.
                        editText.transformationMethod = null
                        // This goes through setCompoundDrawables, so the remembered start icon is
                        // tinted primary again, and a TextMultiline field takes the multiline
                        // path.
                        setCompoundDrawables(leftDrawableRes, 0, R.drawable.ic_eye_hide_password, 0)
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod()
                        setCompoundDrawables(leftDrawableRes, 0, R.drawable.ic_eye_view_password, 0)
                    }
                }
            }
        }
        // A password type from the layout was set above, before touchListener existed.
        if (textType == InputType.TextPassword || textType == InputType.NumericPassword) {
            editText.setOnTouchListener(touchListener)
        }
    }

    /**
     * Email, TextMultiline and the else branch, which covers Text and any unlisted type, also turn
     * off suggestions.
     */
    private fun getAndroidInputType(fieldType: InputType): Int {
        return when(fieldType) {
            InputType.TextPassword -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            InputType.NumericPassword -> android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
            InputType.Email -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            InputType.Phone -> android.text.InputType.TYPE_CLASS_PHONE
            InputType.Number -> android.text.InputType.TYPE_CLASS_NUMBER
            InputType.Date -> android.text.InputType.TYPE_CLASS_DATETIME or android.text.InputType.TYPE_DATETIME_VARIATION_DATE
            InputType.TextMultiline -> android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or android.text.InputType.TYPE_CLASS_TEXT
            else -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
    }

    /**
     * mutate gives each drawable its own state, so tinting does not spread to other users of the
     * resource. In multiline mode each drawable is wrapped in a CenteredDrawable: the inner
     * drawable is offset 30 pixels down, and the wrapper is sized to the intrinsic size and gets a
     * colour filter.
     */
    private fun setDrawablesToEditText(typedArray: TypedArray) {
        val startDrawable = typedArray.getDrawable(R.styleable.SVTextEdit_sv_leftDrawable)
        leftDrawableRes = typedArray.getResourceId(R.styleable.SVTextEdit_sv_leftDrawable, 0)
        val endDrawable = typedArray.getDrawable(R.styleable.SVTextEdit_sv_rightDrawable)
        startDrawable?.mutate()
        startDrawable?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.colorPrimary))
            DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_IN)
        }
        endDrawable?.mutate()
        if (isMultiline) {
            val centerStart = if (startDrawable != null) CenteredDrawable(startDrawable) else null
            val centerEnd = if (endDrawable != null) CenteredDrawable(endDrawable) else null
            startDrawable?.setBounds(
                0, 30,
                startDrawable.intrinsicWidth, startDrawable.intrinsicHeight + 30
            )
            // Arguments of a ?. call are evaluated only when the receiver is non-null, so this !!
            // and the one for centerEnd cannot fire when no drawable is given.
            centerStart?.setBounds(
                0, 0,
                startDrawable?.intrinsicWidth!!, startDrawable.intrinsicHeight
            )
            centerStart?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
            endDrawable?.setBounds(
                0, 30,
                endDrawable.intrinsicWidth, endDrawable.intrinsicHeight + 30
            )
            centerEnd?.setBounds(
                0, 0,
                endDrawable?.intrinsicWidth!!, endDrawable.intrinsicHeight
            )
            centerEnd?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, android.R.color.transparent),
                PorterDuff.Mode.SRC_IN
            )
            editText.setCompoundDrawablesWithIntrinsicBounds(
                centerStart,
                null,
                centerEnd,
                null
            )
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(
                startDrawable,
                null,
                endDrawable,
                null
            )
        }
    }

    /**
     * With a message it vibrates, shows the message, clears the text and applies error colours.
     * With null it hides the line, and the title turns primary only while the edit text is
     * focused.
     */
    private fun setError(errorMessage: String?) {
        if (errorMessage != null) {
            VibrationHelper.vibrate(context)
            errorView.text = errorMessage
            errorView.visibility = View.VISIBLE
            editText.setText("")
            titleView.setTextColor(ContextCompat.getColor(context, R.color.textError))
            applyErrorStyle()
        } else {
            errorView.visibility = View.GONE
            errorView.text = ""
            titleView.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (editText.isFocused) R.color.colorPrimary else R.color.textSubTitle
                )
            )
            applyNormalStyle()
        }
    }

    /**
     * Every drawable except index 2, the right slot of compoundDrawables, is tinted, so the end
     * icon keeps its colours.
     */
    private fun applyErrorStyle() {
        editText.setBackgroundResource(R.drawable.bg_edit_password_error)
        val drawables = editText.compoundDrawables
        for (i in drawables.indices) {
            val drawable = drawables[i]
            if (drawable != null && i != 2) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.bgError))
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * This mirrors applyErrorStyle and again skips the right-hand drawable.
     */
    private fun applyNormalStyle() {
        editText.setBackgroundResource(R.drawable.bg_edit_password)
        val drawables = editText.compoundDrawables
        for (i in drawables.indices) {
            val drawable = drawables[i]
            if (drawable != null && i != 2) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorPrimary))
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * This mirrors the multiline branch of setDrawablesToEditText but takes resource ids, with 0
     * meaning none. Top and bottom are ignored, and leftDrawableRes is not updated.
     */
    private fun setMultilineDrawables(left: Int, top: Int, right: Int, bottom: Int) {
        val startDrawable = if (left != 0) ContextCompat.getDrawable(context, left) else null
        val endDrawable = if (right != 0) ContextCompat.getDrawable(context, right) else null
        val centerStart = if (startDrawable != null) CenteredDrawable(startDrawable) else null
        val centerEnd = if (endDrawable != null) CenteredDrawable(endDrawable) else null
        startDrawable?.setBounds(
            0, 30,
            startDrawable.intrinsicWidth, startDrawable.intrinsicHeight + 30
        )
        centerStart?.setBounds(
            0, 0,
            startDrawable?.intrinsicWidth!!, startDrawable.intrinsicHeight
        )
        centerStart?.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )
        endDrawable?.setBounds(
            0, 30,
            endDrawable.intrinsicWidth, endDrawable.intrinsicHeight + 30
        )
        centerEnd?.setBounds(
            0, 0,
            endDrawable?.intrinsicWidth!!, endDrawable.intrinsicHeight
        )
        centerEnd?.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, android.R.color.transparent),
            PorterDuff.Mode.SRC_IN
        )
        editText.setCompoundDrawablesWithIntrinsicBounds(centerStart, null, centerEnd, null)
    }

    // A flag of 2 sets the text without notifying svTextWatcher
    fun setTextSilently(text: String?, flag: Int = 1) {
        // setText runs the TextWatcher synchronously. So setTextSilently("abc", 2) still clears
        // the error but skips svTextWatcher, while the default 1 or any value other than 2
        // notifies.
        flagShouldWatch = flag != 2
        this.editText.setText(text)
        flagShouldWatch = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Every change, whether typed or set in code, clears the error before the flag is checked.
     */
    override fun afterTextChanged(s: Editable?) {
        setError(null)
        if (flagShouldWatch) {
            svTextWatcher?.onTextEntered(s.toString(), titleView.text.toString(), editText)
        }
    }

    /**
     * Same title colours as setError(null) uses.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.textSubTitle))
        }
    }

    fun getTitle(): String {
        return titleView.text.toString()
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setHint(hint: String?) {
        editText.hint = hint
    }

    fun getText(): String {
        return editText.text.toString()
    }

    /**
     * touchListener is attached whatever textType is, so non-password fields also report end-icon
     * taps.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setCallback(callback: DrawableClickListener) {
        drawableClickListener = callback
        editText.setOnTouchListener(touchListener)
    }

    /**
     * Afterwards only characters in digits can be typed; for example, "0123-" accepts those five.
     */
    fun setCustomInputType(digits: String) {
        editText.inputType = android.text.InputType.TYPE_CLASS_PHONE
        editText.inputType = android.text.InputType.TYPE_CLASS_TEXT
        // Set last: setting the input type replaces the key listener.
        editText.keyListener = DigitsKeyListener.getInstance(digits)
    }

    /**
     * This removes the whole touch listener, so a password field also stops toggling until
     * setCallback runs again.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun clearCallback() {
        drawableClickListener = null
        editText.setOnTouchListener(null)
    }

    /**
     * Takes resource ids, with 0 meaning none, and ignores top and bottom. A TextMultiline field
     * delegates and keeps its old leftDrawableRes. Otherwise the start id is remembered for the
     * toggle and only the start icon is tinted.
     */
    fun setCompoundDrawables(left: Int, top: Int, right: Int, bottom: Int) {
        if (textType == InputType.TextMultiline) {
            setMultilineDrawables(left, top, right, bottom)
            return
        }
        leftDrawableRes = left
        val startDrawable = if (left != 0) {
            ContextCompat.getDrawable(context, left)
        } else {
            null
        }
        startDrawable?.mutate()
        startDrawable?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.colorPrimary))
            DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_IN)
        }
        val endDrawable = if (right != 0) {
            ContextCompat.getDrawable(context, right)
        } else {
            null
        }
        endDrawable?.mutate()
        editText.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null)
    }

    /**
     * KeyboardHelper.toggleKeyboard is called only when requestFocus returns true.
     */
    fun requestFocusAndShowKeyboard() {
        if (editText.requestFocus()) {
            KeyboardHelper.toggleKeyboard(context)
        }
    }
}
