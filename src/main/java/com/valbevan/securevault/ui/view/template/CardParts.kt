package com.valbevan.securevault.ui.view.template

import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.model.InputType

/**
 * A Card field keeps its parts in its own value, one "label: value" line each, under the labels
 * that SVCardEdit and SVCardView show (R.string.card_number and the rest).
 */
object CardParts {

    fun read(card: Field): Map<String, Field> = card.value.lines()
        .map { it.split(": ", limit = 2) }
        .filter { it.size == 2 }
        .associate { it[0] to Field(card.id, card.secretId, card.groupId, it[0], it[1], InputType.Text.name) }

    /**
     * An emptied part is dropped, so a card with no parts left has a blank value.
     */
    fun write(card: Field, label: String, value: String) {
        card.value = (read(card).mapValues { it.value.value } + (label to value))
            .filterValues { it.isNotEmpty() }
            .map { "${it.key}: ${it.value}" }
            .joinToString("\n")
    }
}
