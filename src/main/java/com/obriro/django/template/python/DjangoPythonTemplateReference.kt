/*
 * Links a Python string literal to templates. multiResolve asks the project's
 * DjangoTemplateResolver for targets relative to the literal's file, and handleElementRename
 * rewrites the literal only within the reference range. With filePart set, only the text before
 * '#' is resolved; otherwise the whole name, including any '#' part, goes to the resolver. The
 * reference is not soft, so an unresolved name can be reported.
 */
package com.obriro.django.template.python

import com.obriro.django.template.resolve.DjangoTemplateResolver
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.util.IncorrectOperationException
import com.jetbrains.python.psi.PyStringLiteralExpression

/** A template name in Python code ("app/x.html", or either side of "x.html#part"), resolved like `{% include %}`. */
class DjangoPythonTemplateReference(
    literal: PyStringLiteralExpression,
    val templateName: String,
    range: TextRange = ElementManipulators.getValueTextRange(literal),
    val filePart: Boolean = false,
) : PsiPolyVariantReferenceBase<PyStringLiteralExpression>(literal, range, false) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        // A literal without a containing file resolves to nothing.
        val sourceFile = element.containingFile ?: return ResolveResult.EMPTY_ARRAY
        return DjangoTemplateResolver.getInstance(element.project)
            .resolveTemplateTargets(sourceFile, if (filePart) templateName.substringBefore('#') else templateName)
            .map(::PsiElementResolveResult)
            .toTypedArray()
    }

    override fun getVariants(): Array<Any> = emptyArray()

    override fun handleElementRename(newElementName: String): PsiElement {
        // Empty names are rejected, as are names containing slashes, '#' or quotes, which would
        // alter the path structure or the literal.
        if (newElementName.isEmpty() || newElementName.any { it in "/\\#'\"" }) throw IncorrectOperationException()
        // The partial side takes the new name as it is; the file side keeps the directories of the path.
        val replacement = if (templateName.contains('#') && !filePart) {
            newElementName
        } else {
            templateName.substringBefore('#').substringBeforeLast('/', "")
                .let { prefix -> if (prefix.isEmpty()) newElementName else "$prefix/$newElementName" }
        }
        // Only rangeInElement is replaced, so text outside the range, such as the other side of
        // '#', stays as it was.
        return ElementManipulators.handleContentChange(element, rangeInElement, replacement)
    }
}
