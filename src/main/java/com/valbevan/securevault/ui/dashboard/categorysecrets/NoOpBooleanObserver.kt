/*
 * Empty Boolean observer for subscribing to LiveData whose result is not used.
 */
package com.valbevan.securevault.ui.dashboard.categorysecrets

import androidx.lifecycle.Observer

internal object NoOpBooleanObserver : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        // intentionally does nothing
    }
}
