/*
 * Row callbacks that PasswordsAdapter raises for item, favourite and delete taps, each with the
 * row position and its secret.
 */
package com.valbevan.securevault.ui.dashboard.passwords2

import com.valbevan.securevault.data.local.entity.Secret

interface PasswordActionListener {
    fun onFavouriteClick(position: Int, secret: Secret)
    fun onDeleteClick(position: Int, secret: Secret)
    fun onItemClick(position: Int, secret: Secret)
}
