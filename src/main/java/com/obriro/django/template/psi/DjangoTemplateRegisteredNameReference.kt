/*
 * Points a library name element, over its whole text, at the Python registrations of that name in
 * libraryName, matching any registration kind through DjangoTemplateTagResolver. symbolKind marks
 * the target as a tag-or-filter symbol for the base Python reference.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateRegistrationKind
import com.obriro.django.template.resolve.DjangoTemplateTagResolver
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal class DjangoTemplateRegisteredNameReference(
    element: DjangoTemplateLibraryName,
    private val libraryName: String,
) : DjangoTemplatePythonReference<DjangoTemplateLibraryName>(element, TextRange(0, element.textLength)) {
    override val symbolKind = DjangoTemplatePythonSymbolKind.TAG_OR_FILTER

    override fun resolveTargets(): List<PsiElement> =
        DjangoTemplateTagResolver.resolveRegistrations(
            element,
            libraryName,
            element.text,
            DjangoTemplateRegistrationKind.ANY,
        )
}
