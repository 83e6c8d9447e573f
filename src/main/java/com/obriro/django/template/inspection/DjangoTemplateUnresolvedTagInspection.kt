/*
 * Reports custom tags and library name elements whose TAG or TAG_OR_FILTER symbol reference
 * resolves to nothing. It offers to load a library that registers the name. Both element types are
 * merged and sorted by text offset, so problems are registered in document order. The reference
 * kind decides which registration kind the quick fix searches for.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateCustomTag
import com.obriro.django.template.psi.DjangoTemplateLibraryName
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolKind
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolReference
import com.obriro.django.template.resolve.DjangoTemplateRegistrationKind
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

class DjangoTemplateUnresolvedTagInspection : DjangoTemplateInspection() {

    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        if (!canResolveReferences(file)) {
            return
        }

        // Library name elements are collected as well, because only their reference kind, checked
        // below, decides whether they are reported here.
        buildList<PsiElement> {
            addAll(PsiTreeUtil.findChildrenOfType(file, DjangoTemplateCustomTag::class.java))
            addAll(PsiTreeUtil.findChildrenOfType(file, DjangoTemplateLibraryName::class.java))
        }
            .sortedBy(PsiElement::getTextOffset)
            .forEach { owner ->
                val reference = owner.pythonSymbolReference(
                    DjangoTemplatePythonSymbolKind.TAG,
                    DjangoTemplatePythonSymbolKind.TAG_OR_FILTER,
                ) ?: return@forEach
                // Like the other inspections, the name is the slice of the owner's text covered by
                // the reference.
                val name = reference.rangeInElement.substring(owner.text)
                // This cast cannot fail, since pythonSymbolReference returns only references of
                // this type.
                val kind = (reference as DjangoTemplatePythonSymbolReference).symbolKind

                registerIfUnresolved(
                    holder = holder,
                    reference = reference,
                    message = DjangoBundle.message(
                        "django.template.inspection.unresolved.tag.problem",
                        name,
                    ),
                ) {
                    // A TAG reference searches only tag registrations. TAG_OR_FILTER maps to ANY,
                    // so a library registering the name in any way is offered.
                    loadRegistrationFixes(
                        owner = owner,
                        name = name,
                        kind = if (kind == DjangoTemplatePythonSymbolKind.TAG) {
                            DjangoTemplateRegistrationKind.TAG
                        } else {
                            DjangoTemplateRegistrationKind.ANY
                        },
                    )
                }
            }
    }
}
