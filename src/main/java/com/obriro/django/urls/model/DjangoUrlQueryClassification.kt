/*
 * Lists URL query outcomes: resolved, argument mismatch, proven unresolved or partially unknown.
 */
package com.obriro.django.urls.model

enum class DjangoUrlQueryClassification {
    RESOLVED,
    NAME_FOUND_BUT_ARGUMENTS_MISMATCH,
    PROVEN_UNRESOLVED,
    UNKNOWN_PARTIAL,
}
