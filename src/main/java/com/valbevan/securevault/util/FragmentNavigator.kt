package com.valbevan.securevault.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Helper class
 * Handle fragment navigation using given activity / fragment
 */
object FragmentNavigator {

    /**
     * Switch from [fromFragment] to [toFragment] displaying on [activity]
     * no background task execution for [fromFragment] are stopped, it's life cycle is uninterrupted
     *
     * @param activity the containing activity of both [fromFragment] and [toFragment]
     * @param fromFragment the target fragment to remove from displayed fragment stack
     * @param toFragment the target fragment to add to displayed fragment stack
     */
    fun switchFragment(
        activity: FragmentActivity,
        fromFragment: Fragment?,
        toFragment: Fragment
    ): Fragment {
        // Once the activity is finishing, no transaction is begun. That case is only reported to
        // Crashlytics, and the message names the activity class.
        if (!activity.isFinishing) {
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            // When fromFragment is null, only toFragment is passed to the transaction.
            if (fromFragment != null) {
                transaction.show(toFragment)
                transaction.hide(fromFragment)
                transaction.commitAllowingStateLoss()
            } else {
                transaction.show(toFragment)
                transaction.commitAllowingStateLoss()
            }
        } else {
            FirebaseCrashlytics.getInstance()
                .log(
                    "ACTIVITY FINISHING CAN'T PERFORM FRAGMENT TRANSACTION." +
                            " Activity - " + activity::class.simpleName
                )
        }

        // Returned in both branches, even when nothing was committed, so callers can keep it as
        // the current fragment.
        return toFragment
    }

    fun replaceFragmentWithBackStack(
        activity: FragmentActivity,
        toFragment: Fragment,
        containerId: Int
    ) {
        // The fully qualified class name is used both as the tag and as the back stack name. Two
        // instances of one class share both.
        val backStateName = toFragment::class.java.name
        val fragmentManager = activity.supportFragmentManager

        if (!activity.isFinishing) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(containerId, toFragment, backStateName)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.addToBackStack(backStateName)
            transaction.commit()
        } else {
            FirebaseCrashlytics.getInstance()
                .log(
                    "ACTIVITY FINISHING CAN'T PERFORM FRAGMENT TRANSACTION." +
                            " Activity - " + activity::class.simpleName
                )
        }
    }

    /*
        Add all these fragment to container id, hide it. Callee should show / hide fragment when necessary
     */
    fun addFragments(
        activity: FragmentActivity,
        fragments: List<Fragment>,
        containerId: Int
    ) {
        if (!activity.isFinishing) {

            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            // Each fragment is tagged with its class name, so two fragments of one class get the
            // same tag.
            for (fragment in fragments) {
                transaction.add(containerId, fragment, fragment::class.java.name)
                transaction.hide(fragment)
            }

            transaction.commitAllowingStateLoss()
        } else {
            FirebaseCrashlytics.getInstance()
                .log(
                    "ACTIVITY FINISHING CAN'T PERFORM FRAGMENT TRANSACTION." +
                            " Activity - " + activity::class.simpleName
                )
        }
    }

    fun replaceChildFragmentWithBackStack(
        fragment: Fragment,
        toFragment: Fragment,
        containerId: Int
    ) {
        val backStateName = toFragment::class.java.name
        // requireActivity() throws IllegalStateException if the fragment is not attached. This
        // happens before any transaction is begun.
        val fragmentActivity: FragmentActivity = fragment.requireActivity()

        if (!fragmentActivity.isFinishing) {
            // Child fragment manager, so containerId must belong to this fragment's view.
            val fragmentManager = fragment.childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(containerId, toFragment, backStateName)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.addToBackStack(backStateName)
            transaction.commit()
        } else {
            FirebaseCrashlytics.getInstance()
                .log(
                    "ACTIVITY FINISHING CAN'T PERFORM FRAGMENT TRANSACTION." +
                            " Activity - " + fragment.activity!!::class.simpleName +
                            ". Fragment - " + fragment::class.simpleName
                )
        }
    }

    /**
     * Replace fragment holding in [containerId] of [activity] with [toFragment]
     *
     * @param activity the containing activity
     * @param containerId the container which holds fragment of interest
     * @param toFragment the fragment to display
     */
    fun replaceFragment(
        activity: FragmentActivity,
        toFragment: Fragment,
        containerId: Int
    ) {
        val backStateName = toFragment::class.java.name
        val fragmentManager = activity.supportFragmentManager

        // Unlike replaceFragmentWithBackStack, backStateName goes only to replace here, with no
        // addToBackStack call.
        if (!activity.isFinishing) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(containerId, toFragment, backStateName)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitNow()
        } else {
            FirebaseCrashlytics.getInstance()
                .log(
                    "ACTIVITY FINISHING CAN'T PERFORM FRAGMENT TRANSACTION." +
                            " Activity - " + activity::class.simpleName
                )
        }
    }

    /**
     * Replace fragment holding in [containerId] of [fragment] with [toFragment]
     *
     * @param fragment the containing fragment
     * @param containerId the container which holds fragment of interest
     * @param toFragment the fragment to display
     */
    fun replaceChildFragment(fragment: Fragment, toFragment: Fragment, containerId: Int) {
        val backStateName = toFragment::class.java.name
        val fragmentActivity: FragmentActivity = fragment.requireActivity()

        if (!fragmentActivity.isFinishing) {
            val fragmentManager: FragmentManager = fragment.childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Unlike replaceChildFragmentWithBackStack, there is no setTransition or addToBackStack
            // call here.
            transaction.replace(containerId, toFragment, backStateName)
            transaction.commitNow()
        } else {
            FirebaseCrashlytics.getInstance()
                .log(
                    "ACTIVITY FINISHING CAN'T PERFORM FRAGMENT TRANSACTION." +
                            " Activity - " + fragment.activity!!::class.simpleName +
                            ". Fragment - " + fragment::class.simpleName
                )
        }
    }
}
