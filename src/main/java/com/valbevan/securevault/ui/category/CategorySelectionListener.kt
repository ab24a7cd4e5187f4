/*
 * Both callbacks have empty defaults, so each implementer overrides only the one it needs.
 */
package com.valbevan.securevault.ui.category

import com.valbevan.securevault.data.local.entity.Category

interface CategorySelectionListener {
    fun onPositionSelected(position: Int) {}
    fun onCategoryChosen(category: Category, shouldSave: Boolean) {}
}
