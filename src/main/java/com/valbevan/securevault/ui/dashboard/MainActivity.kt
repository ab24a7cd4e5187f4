/*
 * Hosts the dashboard: a toolbar, a bottom navigation bar and one content frame that holds five
 * fragments. FragmentNavigator.switchFragment changes which fragment is shown, and currentFragment
 * records the one on screen. Bottom-bar selections go to onNavigationItemSelected. Toolbar clicks
 * go to onClick, which enters or leaves searchMode by showing the search fragment and hiding or
 * restoring the bottom bar. The new-secret item instead starts EditPasswordActivity with request
 * code 302, and a successful result selects the passwords tab. Back leaves search first; otherwise
 * it pops the categories back stack unless the current category id is 0.
 */
package com.valbevan.securevault.ui.dashboard

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.dashboard.feedback.FeedbackFragment
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordsTabsFragment
import com.valbevan.securevault.ui.dashboard.passwords3.AllPasswordsFragment as SearchFragment
import com.valbevan.securevault.ui.dashboard.settings.SettingsFragment
import com.valbevan.securevault.ui.dashboard.passwords.AllPasswordsFragment as ShortcutsFragment
import com.valbevan.securevault.ui.editpassword.EditPasswordActivity
import com.valbevan.securevault.ui.view.SVBottomNavigation
import com.valbevan.securevault.viewmodel.ViewPasswordViewModel

class MainActivity : FragmentActivity(), SVBottomNavigation.NavigationListener,
    View.OnClickListener {

    /**
     * The fragments are built with the activity, or taken back from the fragment manager that
     * restores them with a recreated activity, so each switch reuses the same instance and keeps
     * its state.
     */
    private val shortcutsFragment by lazy { restored<ShortcutsFragment>() ?: ShortcutsFragment.create() }
    private val passwordsFragment by lazy { restored<PasswordsTabsFragment>() ?: PasswordsTabsFragment.newInstance() }
    private val feedbackFragment by lazy { restored<FeedbackFragment>() ?: FeedbackFragment.newInstance() }
    private val settingsFragment by lazy { restored<SettingsFragment>() ?: SettingsFragment.newInstance() }
    private val searchFragment by lazy { restored<SearchFragment>() ?: SearchFragment.create() }
    /**
     * Null until initFragments runs, and then always the fragment that the next switch moves away
     * from.
     */
    private var currentFragment: Fragment? = null
    /**
     * True while the search fragment is shown in place of a tab.
     */
    private var searchMode = false
    private lateinit var viewModel: ViewPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        viewModel = ViewModelProvider(this).get(ViewPasswordViewModel::class.java)
        viewModel.getSecretCount().observe(this, {
            badgeCount = it
        })
        // The observer ignores every value, so the returned LiveData is only kept observed for the
        // activity's lifecycle.
        viewModel.deleteCachedDocument().observe(this, {})
        initViews()
    }

    override fun onResume() {
        super.onResume()

        // On first use, open the screen for creating a new secret
        if (SettingsPreferences.isNeedFirstSecret(this)) {
            // Simulates a tap on the new-secret item, and the flag is cleared straight after, so
            // this happens on one resume only.
            findViewById<LinearLayout>(R.id.llNew).callOnClick()
            SettingsPreferences.setNeedFirstSecret(this, false)
        }
    }

    /** The fragment that FragmentNavigator.addFragments tagged with its class name, if restored. */
    private inline fun <reified T : Fragment> restored() =
        supportFragmentManager.findFragmentByTag(T::class.java.name) as T?

    private fun initFragments() {
        // Reading passwordsFragment here runs its lazy initializer, so a restored instance is
        // found by its tag before this check.
        if (passwordsFragment.isAdded) {
            // Restored tabs are not added again. They keep their hidden state, so the one still
            // shown is switched away from.
            currentFragment = listOf(shortcutsFragment, feedbackFragment, settingsFragment, searchFragment)
                .firstOrNull { !it.isHidden }
        } else FragmentNavigator.addFragments(
            this, arrayListOf(
                shortcutsFragment,
                passwordsFragment,
                feedbackFragment,
                settingsFragment,
                searchFragment
            ), R.id.contentFrame
        )
        // currentFragment is null here on a first start, so nothing is switched away from.
        FragmentNavigator.switchFragment(this, currentFragment, passwordsFragment)
        currentFragment = passwordsFragment
    }

    private fun initViews() {
        val bottomNavigation = findViewById<SVBottomNavigation>(R.id.svBottomNavigation)
        val back = findViewById<ImageView>(R.id.ivToolbarBack)
        val search = findViewById<ImageView>(R.id.ivToolbarSearch)
        val title = findViewById<TextView>(R.id.tvTitle)
        title.text = getString(R.string.all_secrets)
        bottomNavigation.setListener(this)
        // Matches the initial selectedNavId and the passwords fragment that initFragments shows.
        bottomNavigation.setSelection(R.id.llPasswords)
        search.setOnClickListener(this)
        back.setOnClickListener(this)

        initFragments()
    }

    private var badgeCount = 0
    /**
     * The tab whose fragment was last shown; leaving search restores the bottom-bar selection from
     * it.
     */
    private var selectedNavId: Int = R.id.llPasswords

    override fun onNavigationItemSelected(view: View) {
        // A selection of the current tab is skipped, except in search mode, where it must still
        // switch the content back from the search fragment.
        if (selectedNavId == view.id && !searchMode) return
        when (view.id) {
            R.id.llPasswords -> {
                val title = findViewById<TextView>(R.id.tvTitle)
                title.text = getString(R.string.all_secrets)
                FragmentNavigator.switchFragment(this, currentFragment, passwordsFragment)
                currentFragment = passwordsFragment
                selectedNavId = view.id
            }
            // Leaves currentFragment and selectedNavId unchanged, so the shown tab stays as it was
            // while the editor is open.
            R.id.llNew -> {
                val intent = Intent(this, EditPasswordActivity::class.java)
                intent.putExtra(
                    "categoryId",
                    SettingsPreferences.getCurrentCategoryId(this)
                )
                startActivityForResult(intent, 302)
            }
            R.id.llShortcut -> {
                val title = findViewById<TextView>(R.id.tvTitle)
                title.text = getString(R.string.shortcuts)
                FragmentNavigator.switchFragment(this, currentFragment, shortcutsFragment)
                currentFragment = shortcutsFragment
                selectedNavId = view.id
            }
            R.id.llSettings -> {
                val title = findViewById<TextView>(R.id.tvTitle)
                title.text = getString(R.string.settings)
                FragmentNavigator.switchFragment(this, currentFragment, settingsFragment)
                currentFragment = settingsFragment
                selectedNavId = view.id
            }
            R.id.llFeedback -> {
                val title = findViewById<TextView>(R.id.tvTitle)
                title.text = getString(R.string.feedback)
                FragmentNavigator.switchFragment(this, currentFragment, feedbackFragment)
                currentFragment = feedbackFragment
                selectedNavId = view.id
            }
        }
    }

    /**
     * Selects a tab by clicking its view, so the same handling as a real tap runs.
     */
    fun clickNavItem(resId: Int) {
        findViewById<LinearLayout>(resId).callOnClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 302 is the request code used by the new-secret item; on success the passwords item is
        // clicked.
        if (resultCode == RESULT_OK && requestCode == 302) {
            findViewById<LinearLayout>(R.id.llPasswords).callOnClick()
        }
    }

    override fun onBackPressed() {
        if (searchMode) {
            // In search mode, back acts like the toolbar back arrow.
            findViewById<ImageView>(R.id.ivToolbarBack).callOnClick()
        } else {
            val categoryId = SettingsPreferences.getCurrentCategoryId(this)
            // Only category id 0 gives the default back behaviour. Any other id pops the
            // categories fragment's child back stack, and nothing happens if that fragment or its
            // manager is null.
            if (categoryId == 0) {
                super.onBackPressed()
            } else {
                passwordsFragment.categoriesFragment?.childFragmentManager?.popBackStack()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivToolbarSearch -> {
                // currentFragment moves to the search fragment, but selectedNavId keeps the tab to
                // return to.
                FragmentNavigator.switchFragment(this, currentFragment, searchFragment)
                currentFragment = searchFragment
                searchMode = true

                val title = findViewById<TextView>(R.id.tvTitle)
                title.text = getString(R.string.search_secret)
                val search = findViewById<ImageView>(R.id.ivToolbarSearch)
                search.visibility = View.INVISIBLE
                val navigator = findViewById<SVBottomNavigation>(R.id.svBottomNavigation)
                navigator.visibility = View.GONE
                val back = findViewById<ImageView>(R.id.ivToolbarBack)
                back.visibility = View.VISIBLE
            }
            // Restores the toolbar and bottom bar but switches no fragment here. searchMode is
            // cleared only after setSelection, so any selection handling that call triggers still
            // sees search mode and is not skipped for the same tab.
            R.id.ivToolbarBack -> {
                val search = findViewById<ImageView>(R.id.ivToolbarSearch)
                search.visibility = View.VISIBLE
                val navigator = findViewById<SVBottomNavigation>(R.id.svBottomNavigation)
                navigator.visibility = View.VISIBLE
                val back = findViewById<ImageView>(R.id.ivToolbarBack)
                back.visibility = View.INVISIBLE
                navigator.setSelection(selectedNavId)
                searchMode = false
            }
        }
    }
}
