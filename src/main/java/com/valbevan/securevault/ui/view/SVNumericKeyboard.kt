/*
 * An on-screen PIN keypad with ten digit buttons, a backspace button and a biometric area. The
 * constructor inflates the layout and registers the keypad as the click handler for all twelve
 * controls. The single onClick method tells them apart by id and forwards each press to callback,
 * which the owner sets after construction. The digit sent is the button's label text, so the
 * layout decides which digit each key sends.
 */
package com.valbevan.securevault.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.valbevan.securevault.R

/** View to display a numeric keyboard and handle its interactions  */
@SuppressLint("ClickableViewAccessibility")
class SVNumericKeyboard(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
    View.OnClickListener {
    private val key0Button: Button
    private val key1Button: Button
    private val key2Button: Button
    private val key3Button: Button
    private val key4Button: Button
    private val key5Button: Button
    private val key6Button: Button
    private val key7Button: Button
    private val key8Button: Button
    private val key9Button: Button
    private val backspaceButton: ImageButton
    private val biometricLayout: LinearLayout
    /**
     * Public and nullable. While it is null, every press is ignored.
     */
    var callback: NumericKeyboardListener? = null

    override fun onClick(view: View?) {
        if (view?.id == R.id.buttonBackSpace) {
            if (callback != null) callback!!.onBackspacePressed()
        } else if (view?.id == R.id.llBiometric) {
            if (callback != null) callback!!.onBiometricPressed()
        } else {
            // Any id other than backspace or biometric counts as a digit key, and the button's
            // label is passed on as the digit. The cast relies on only the ten key buttons
            // registered in init reaching this branch.
            if (callback != null) callback!!.onDigitPressed((view as Button).text.toString())
        }
    }

    /** Sets the visibility of biometric auth button on keyboard view */
    fun setBiometricVisible(isEnable: Boolean) {
        // INVISIBLE instead of GONE keeps the area's space in the layout, so the keys around it
        // stay in place. An invisible view also stops receiving taps.
        biometricLayout.visibility = if (isEnable) VISIBLE else INVISIBLE
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.sv_numeric_keyboard, this, true)
        key0Button = view.findViewById(R.id.buttonKey0)
        key1Button = view.findViewById(R.id.buttonKey1)
        key2Button = view.findViewById(R.id.buttonKey2)
        key3Button = view.findViewById(R.id.buttonKey3)
        key4Button = view.findViewById(R.id.buttonKey4)
        key5Button = view.findViewById(R.id.buttonKey5)
        key6Button = view.findViewById(R.id.buttonKey6)
        key7Button = view.findViewById(R.id.buttonKey7)
        key8Button = view.findViewById(R.id.buttonKey8)
        key9Button = view.findViewById(R.id.buttonKey9)
        backspaceButton = view.findViewById(R.id.buttonBackSpace)
        biometricLayout = view.findViewById(R.id.llBiometric)

        key0Button.setOnClickListener(this)
        key1Button.setOnClickListener(this)
        key2Button.setOnClickListener(this)
        key3Button.setOnClickListener(this)
        key4Button.setOnClickListener(this)
        key5Button.setOnClickListener(this)
        key6Button.setOnClickListener(this)
        key7Button.setOnClickListener(this)
        key8Button.setOnClickListener(this)
        key9Button.setOnClickListener(this)
        backspaceButton.setOnClickListener(this)
        biometricLayout.setOnClickListener(this)
    }
}
