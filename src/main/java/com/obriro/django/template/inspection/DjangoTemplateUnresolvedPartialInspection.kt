/*
 * Reports partial tags whose DjangoTemplatePartialReference resolves to no target, once the shared
 * gate allows resolution. Tags with no reference, or with a reference of another type, are
 * skipped, and no quick fixes are offered.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplatePartialReference
import com.obriro.django.template.psi.DjangoTemplatePartialTag
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

class DjangoTemplateUnresolvedPartialInspection : DjangoTemplateInspection() {

    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        if (!canResolveReferences(file)) {
            return
        }

        PsiTreeUtil.findChildrenOfType(file, DjangoTemplatePartialTag::class.java).forEach { tag ->
            val reference = tag.reference as? DjangoTemplatePartialReference ?: return@forEach

            // The message names the partial by the reference's range within the tag's text, not by
            // the whole tag.
            registerIfUnresolved(
                holder = holder,
                reference = reference,
                message = DjangoBundle.message(
                    "django.template.inspection.unresolved.partial.problem",
                    reference.rangeInElement.substring(tag.text),
                ),
            )
        }
    }
}
