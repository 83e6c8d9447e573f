/*
 * Pairs a query classification with its candidate patterns and the URL graph's completeness.
 */
package com.obriro.django.urls.model

data class DjangoUrlQueryResult(
    val classification: DjangoUrlQueryClassification,
    val candidates: List<DjangoUrlPattern>,
    val graphCompleteness: DjangoUrlGraphCompleteness,
)
