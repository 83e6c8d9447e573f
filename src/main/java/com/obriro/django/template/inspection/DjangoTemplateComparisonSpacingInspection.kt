/*
 * Reports symbolic comparison operators inside `{% if %}` or `{% elif %}` tags that lack
 * whitespace on either side. Each matching operator leaf is checked against the characters next to
 * it in the whole file text. Operators outside such tags are ignored. Each report offers a quick
 * fix built from the operator's own text.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateElifTag
import com.obriro.django.template.psi.DjangoTemplateIfTag
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil

/**
 * Reports symbolic comparison operators inside an `{% if %}`/`{% elif %}` tag that are not surrounded by whitespace
 * on both sides (`x==y` instead of `x == y`).
 */
class DjangoTemplateComparisonSpacingInspection : DjangoTemplateInspection() {
    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        // Offsets taken from the leaves below are file-absolute, so they index straight into this
        // string.
        val text = file.text
        file.leaves()
            .filter { it.node.elementType in SYMBOL_COMPARISONS }
            .forEach { operator ->
                val inCondition = PsiTreeUtil.getParentOfType(operator, DjangoTemplateIfTag::class.java, false) != null ||
                    PsiTreeUtil.getParentOfType(operator, DjangoTemplateElifTag::class.java, false) != null
                if (!inCondition) return@forEach

                val start = operator.textOffset
                val end = operator.textRange.endOffset
                // An operator at offset 0 has no character before it and counts as missing its
                // left space; in `x==y` the `x` before `==` triggers the report.
                val hasLeftSpace = start > 0 && text[start - 1].isWhitespace()
                // An operator that ends the file counts as missing its right space; `x ==y` is
                // reported because `y` follows the operator.
                val hasRightSpace = end < text.length && text[end].isWhitespace()
                if (!hasLeftSpace || !hasRightSpace) {
                    holder.registerProblem(
                        operator,
                        DjangoBundle.message("django.template.inspection.comparison.spacing.problem"),
                        DjangoTemplateAddComparisonSpacesQuickFix(operator.text),
                    )
                }
            }
    }

    private companion object {
        /**
         * Only these six token types are checked; any other operator token is left alone.
         */
        val SYMBOL_COMPARISONS: Set<IElementType> = setOf(
            DjangoTemplateTypes.EQ,
            DjangoTemplateTypes.NEQ,
            DjangoTemplateTypes.GTE,
            DjangoTemplateTypes.GT,
            DjangoTemplateTypes.LTE,
            DjangoTemplateTypes.LT,
        )
    }
}
