/*
 * Reports every `{% block %}` whose name repeats a name already seen earlier in the file. Blocks
 * are visited in document order, so the first occurrence is accepted and each later one is
 * flagged. Blocks without a name are skipped.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.obriro.django.template.psi.blockNameElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/** Flags repeated `{% block name %}` names. */
class DjangoTemplateDuplicateBlockInspection : DjangoTemplateInspection() {
    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        val blockNames = LinkedHashSet<String>()
        PsiTreeUtil.findChildrenOfType(file, DjangoTemplateBlockTag::class.java)
            .sortedBy { it.textOffset }
            .forEach { block ->
                val name = block.name ?: return@forEach
                // A false return from add means the name is already in the set.
                if (!blockNames.add(name)) {
                    // Falls back to the tag keyword when the block has no separate name element to
                    // highlight.
                    val marker = blockNameElement(block) ?: keywordElement(block)
                    holder.registerProblem(marker, DjangoBundle.message("django.template.inspection.duplicate.block.problem", name))
                }
            }
    }
}
