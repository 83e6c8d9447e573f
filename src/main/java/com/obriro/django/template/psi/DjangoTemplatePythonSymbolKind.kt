/*
 * Kinds of Python symbol a template reference can target, including an ambiguous tag-or-filter
 * kind.
 */
package com.obriro.django.template.psi

internal enum class DjangoTemplatePythonSymbolKind {
    LIBRARY,
    TAG,
    FILTER,
    TAG_OR_FILTER,
}
