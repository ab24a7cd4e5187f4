/*
 * A bottom navigation bar with five tappable items: four tabs that can be highlighted, and a New
 * item that is reported but never highlighted. The constructor inflates the layout, registers the
 * bar as the click handler for all five items, and selects the Shortcut tab. Every tap goes
 * through onClick, which first resets the four tabs, then highlights the tapped one and passes the
 * tapped view to the listener. setSelection changes tabs in code by firing the item's click
 * handler, so it follows the same path as a tap.
 */
package com.valbevan.securevault.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.valbevan.securevault.R

class SVBottomNavigation(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    View.OnClickListener {
    /**
     * Stays null until setListener is called, so clicks before then, including the initial
     * selection made in init, only change the highlighting.
     */
    private var listener: NavigationListener? = null
    private val shortcutText: TextView
    private val passwordsText: TextView
    private val feedbackText: TextView
    private val settingsText: TextView
    private val shortcutIcon: ImageView
    private val passwordsIcon: ImageView
    private val feedbackIcon: ImageView
    private val settingsIcon: ImageView

    /**
     * Puts each of the four tabs in its unselected state: the plain drawable, with
     * textBottomNavigation used for both the label color and the icon tint. The New item has no
     * selected state, so it is left alone.
     */
    private fun deselectAll() {
        shortcutIcon.setImageResource(R.drawable.ic_nav_shortcut)
        shortcutText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigation))
        ImageViewCompat.setImageTintList(shortcutIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigation)))

        passwordsIcon.setImageResource(R.drawable.ic_nav_secret)
        passwordsText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigation))
        ImageViewCompat.setImageTintList(passwordsIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigation)))

        feedbackIcon.setImageResource(R.drawable.ic_nav_feedback)
        feedbackText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigation))
        ImageViewCompat.setImageTintList(feedbackIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigation)))

        settingsIcon.setImageResource(R.drawable.ic_nav_settings)
        settingsText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigation))
        ImageViewCompat.setImageTintList(settingsIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigation)))
    }

    override fun onClick(view: View) {
        if (view.id != R.id.llNew) deselectAll() // tapping New keeps the current tab selected
        // Only the four tab ids have a branch. llNew and any other id fall through to else, so
        // they leave the highlighting unchanged and go straight to the listener.
        when (view.id) {
            R.id.llShortcut -> {
                shortcutIcon.setImageResource(R.drawable.ic_nav_shortcut_selected)
                shortcutText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled))
                ImageViewCompat.setImageTintList(shortcutIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled)))
            }
            R.id.llPasswords -> {
                passwordsIcon.setImageResource(R.drawable.ic_nav_secret_selected)
                passwordsText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled))
                ImageViewCompat.setImageTintList(passwordsIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled)))
            }
            R.id.llFeedback -> {
                feedbackIcon.setImageResource(R.drawable.ic_nav_feedback_selected)
                feedbackText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled))
                ImageViewCompat.setImageTintList(feedbackIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled)))
            }
            R.id.llSettings -> {
                settingsIcon.setImageResource(R.drawable.ic_nav_settings_selected)
                settingsText.setTextColor(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled))
                ImageViewCompat.setImageTintList(settingsIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textBottomNavigationEnabled)))
            }
            else -> {}
        }
        // The listener gets the tapped view itself, so it has to check view.id. It is also called
        // for the New item.
        if (listener != null) listener!!.onNavigationItemSelected(view)
    }

    fun setListener(listener: NavigationListener) {
        this.listener = listener
    }

    interface NavigationListener {
        fun onNavigationItemSelected(view: View)
    }

    /**
     * Finds the item by id inside this bar and calls its click listener directly, so a selection
     * made in code runs the same deselect, highlight and notify steps as a tap. viewId has to be
     * one of the item ids in this bar's layout.
     */
    fun setSelection(viewId: Int) {
        val layout = findViewById<LinearLayout>(viewId)
        layout.callOnClick()
    }

    /**
     * Inflating with attachToRoot set to true returns this bar itself, so the lookups below search
     * its newly added children.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.sv_bottom_navigation_bar, this, true)
        val shortcut = view.findViewById<LinearLayout>(R.id.llShortcut)
        val passwords = view.findViewById<LinearLayout>(R.id.llPasswords)
        val new = view.findViewById<LinearLayout>(R.id.llNew)
        val feedback = view.findViewById<LinearLayout>(R.id.llFeedback)
        val settings = view.findViewById<LinearLayout>(R.id.llSettings)
        shortcutText = view.findViewById(R.id.tvShortcut)
        passwordsText = view.findViewById(R.id.tvPasswords)
        feedbackText = view.findViewById(R.id.tvFeedback)
        settingsText = view.findViewById(R.id.tvSettings)
        shortcutIcon = view.findViewById(R.id.ivShortcut)
        passwordsIcon = view.findViewById(R.id.ivPasswords)
        val newIcon: ImageView = view.findViewById(R.id.ivNew)
        feedbackIcon = view.findViewById(R.id.ivFeedback)
        settingsIcon = view.findViewById(R.id.ivSettings)
        shortcut.setOnClickListener(this)
        passwords.setOnClickListener(this)
        new.setOnClickListener(this)
        feedback.setOnClickListener(this)
        settings.setOnClickListener(this)

        // This comes after every field is assigned because onClick uses all the icon and text
        // fields. No listener can be set yet, so this first selection is not reported.
        setSelection(R.id.llShortcut)
    }
}
