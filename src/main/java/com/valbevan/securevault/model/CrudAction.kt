package com.valbevan.securevault.model

/**
 * CRUD operation identifier
 */
enum class CrudAction {
    /**
     * Reordering these changes each constant's ordinal().
     */
    CREATED,
    READ,
    UPDATED,
    DELETED
}
