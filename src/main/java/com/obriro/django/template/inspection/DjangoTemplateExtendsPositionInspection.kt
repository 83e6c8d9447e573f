/*
 * Reports every `{% extends %}` tag that is not the first template tag in the file, highlighting
 * its keyword.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateExtendsTag
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile

/** `{% extends %}` must be the first tag. */
class DjangoTemplateExtendsPositionInspection : DjangoTemplateInspection() {
    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        // The index counts all template tags, so only an extends at index 0 passes; a second
        // extends, or one after any other tag, is flagged.
        for ((index, tag) in file.templateTags().withIndex()) {
            if (tag is DjangoTemplateExtendsTag && index > 0) {
                holder.registerProblem(
                    keywordElement(tag),
                    DjangoBundle.message("django.template.inspection.extends.position.problem"),
                )
            }
        }
    }
}
