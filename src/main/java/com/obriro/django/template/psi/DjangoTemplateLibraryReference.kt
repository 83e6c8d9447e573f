/*
 * Refers from a library name, across its whole text, to the library definitions that
 * DjangoTemplateTagResolver finds for that exact text.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateTagResolver
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal class DjangoTemplateLibraryReference(
    element: DjangoTemplateLibraryName,
) : DjangoTemplatePythonReference<DjangoTemplateLibraryName>(element, TextRange(0, element.textLength)) {
    override val symbolKind = DjangoTemplatePythonSymbolKind.LIBRARY

    override fun resolveTargets(): List<PsiElement> =
        DjangoTemplateTagResolver.resolveLibraries(element, element.text)
}
