/*
 * Models the argument form a Django URL pattern accepts: none, a positional count, keyword names,
 * or unknown.
 */
package com.obriro.django.urls.model

sealed interface DjangoUrlArgumentShape {
    data object None : DjangoUrlArgumentShape
    data class Positional(val count: Int) : DjangoUrlArgumentShape
    data class Keyword(val names: Set<String>) : DjangoUrlArgumentShape
    data object Unknown : DjangoUrlArgumentShape
}
