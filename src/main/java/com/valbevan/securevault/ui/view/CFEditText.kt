/*
 * An EditText that draws its text in the bundled heebo_medium font: the constructor sets that
 * font, and both setTypeface overrides ignore the typeface passed in but keep the requested style.
 */
package com.valbevan.securevault.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText

class CFEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(context.assets, "fonts/heebo_medium.ttf")
    }

    override fun setTypeface(tf: Typeface?, style: Int) {
        super.setTypeface(Typeface.createFromAsset(context.assets, "fonts/heebo_medium.ttf"), style)
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(Typeface.createFromAsset(context.assets, "fonts/heebo_medium.ttf"))
    }
}
