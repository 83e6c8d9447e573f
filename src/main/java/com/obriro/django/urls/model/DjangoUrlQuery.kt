/*
 * Looks up a pattern by qualified name, with an argument shape defaulting to None.
 */
package com.obriro.django.urls.model

data class DjangoUrlQuery(
    val qualifiedName: String,
    val arguments: DjangoUrlArgumentShape = DjangoUrlArgumentShape.None,
)
