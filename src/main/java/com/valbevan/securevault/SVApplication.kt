package com.valbevan.securevault

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.valbevan.securevault.ui.lockscreen.LockActivity

/**
 * Lays LockActivity over the app when it starts and whenever it comes back from the background
 * while locked. Leaving the app (no activity started any more) locks it again.
 */
class SVApplication : Application(), Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0
    private var unlocked = false
    private var lockScreenOpen = false

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Called once the user has proved who they are (PIN, password, biometrics or a PIN just
     * created), so the screens under the lock can be used until the app goes to the background.
     */
    fun markUnlocked() {
        unlocked = true
    }

    fun onUnlocked() = markUnlocked()

    /**
     * Called from LockActivity.onDestroy. A later start while locked lays a new lock screen over
     * the app.
     */
    fun onLockScreenClosed() {
        lockScreenOpen = false
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (activity is LockActivity) {
            lockScreenOpen = true
        } else if (!unlocked && !lockScreenOpen) {
            lockScreenOpen = true
            activity.startActivity(Intent(activity, LockActivity::class.java))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        // A rotation stops and starts the activity again; that is not leaving the app.
        if (startedActivities == 0 && !activity.isChangingConfigurations) unlocked = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
