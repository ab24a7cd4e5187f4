package com.valbevan.securevault.ui.dashboard.passwords

import androidx.lifecycle.Observer

// Observes a result only to keep the LiveData active; the value is ignored
internal object EmptyBooleanObserver : Observer<Boolean?> {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    override fun onChanged(t: Boolean?) {

    }
}
