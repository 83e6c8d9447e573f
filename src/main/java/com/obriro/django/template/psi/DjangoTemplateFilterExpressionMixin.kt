package com.obriro.django.template.psi

import com.obriro.django.urls.model.DjangoUrlQuery
import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference

internal abstract class DjangoTemplateFilterExpressionMixin(
    node: ASTNode,
) : ASTWrapperPsiElement(node) {
    override fun getReferences(): Array<PsiReference> {
        val filterExpression = this as DjangoTemplateFilterExpression
        if (filterExpression.filterCallList.isNotEmpty()) return PsiReference.EMPTY_ARRAY
        val stringNode = node.findChildByType(DjangoTemplateTypes.STRING) ?: return PsiReference.EMPTY_ARRAY
        val literal = parseLiteral(stringNode.text) ?: return PsiReference.EMPTY_ARRAY
        val literalRange = literal.range.shiftRight(stringNode.startOffset - textRange.startOffset)

        return when (val tag = parent) {
            is DjangoTemplateExtendsTag, is DjangoTemplateIncludeTag -> {
                val text = filterExpression.text
                val separator = text.indexOf('#', startIndex = literalRange.startOffset)
                // "file#partial": one reference for the partial name, one for the template file
                if (literal.value.contains('#') &&
                    separator in literalRange.startOffset..<literalRange.endOffset
                ) {
                    arrayOf(
                        DjangoTemplateReference(filterExpression, literal.value, TextRange(separator + 1, literalRange.endOffset)),
                        DjangoTemplateReference(
                            filterExpression,
                            literal.value,
                            TextRange(literalRange.startOffset, separator),
                            filePart = true,
                        ),
                    )
                } else {
                    arrayOf(DjangoTemplateReference(filterExpression, literal.value, literalRange))
                }
            }
            is DjangoTemplateUrlTag -> {
                if (tag.filterExpressionList.firstOrNull() !== filterExpression) return PsiReference.EMPTY_ARRAY
                val module = ModuleUtilCore.findModuleForPsiElement(filterExpression) ?: return PsiReference.EMPTY_ARRAY
                arrayOf(
                    DjangoTemplateUrlReference(
                        filterExpression,
                        module,
                        DjangoUrlQuery(literal.value, tag.urlArgumentShape()),
                        literalRange,
                    ),
                )
            }
            else -> PsiReference.EMPTY_ARRAY
        }
    }
}
