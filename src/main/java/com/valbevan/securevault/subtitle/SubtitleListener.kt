/*
 * Callback for taps on subtitle rows. The default body is empty, so implementers can ignore it.
 */
package com.valbevan.securevault.subtitle

import com.valbevan.securevault.data.local.entity.Field

interface SubtitleListener {

    fun onSubtitleClick(field: Field, position: Int) {
    }

}
