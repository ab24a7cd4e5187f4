/*
 * Enumerates the kinds of input a field's value can take.
 */
package com.valbevan.securevault.model

enum class InputType {
    Text, TextPassword, URL, Card, NumericPassword, Email, Phone, Number, Date, TextMultiline
}
