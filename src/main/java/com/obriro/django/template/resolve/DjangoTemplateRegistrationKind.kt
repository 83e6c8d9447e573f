/*
 * Three registration kinds; declaration order fixes each one's ordinal and comparison order.
 */
package com.obriro.django.template.resolve

enum class DjangoTemplateRegistrationKind {
    TAG,
    FILTER,
    ANY,
}
