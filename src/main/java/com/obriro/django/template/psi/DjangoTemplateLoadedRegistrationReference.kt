/*
 * Links a name in template text to a tag or filter registration made available by load tags.
 * Resolution goes through DjangoTemplateTagResolver using the stored name and kind.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateRegistrationKind
import com.obriro.django.template.resolve.DjangoTemplateTagResolver
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal class DjangoTemplateLoadedRegistrationReference(
    element: PsiElement,
    range: TextRange,
    private val name: String,
    private val kind: DjangoTemplateRegistrationKind,
) : DjangoTemplatePythonReference<PsiElement>(element, range) {
    /**
     * The registration kind chooses the reported symbol kind; ANY maps to TAG_OR_FILTER for names
     * that may be either.
     */
    override val symbolKind = when (kind) {
        DjangoTemplateRegistrationKind.TAG -> DjangoTemplatePythonSymbolKind.TAG
        DjangoTemplateRegistrationKind.FILTER -> DjangoTemplatePythonSymbolKind.FILTER
        DjangoTemplateRegistrationKind.ANY -> DjangoTemplatePythonSymbolKind.TAG_OR_FILTER
    }

    override fun resolveTargets(): List<PsiElement> =
        DjangoTemplateTagResolver.resolveLoadedRegistrations(element, name, kind)
}
