/*
 * Resolves a quoted template name inside a filter expression to the template files that
 * DjangoTemplateResolver returns, and rewrites that name when its target is renamed. multiResolve
 * checks for cancellation and then wraps each element from resolveTargets. resolveTargets drops
 * any "#" fragment when filePart is set. Completion offers no variants. A rename keeps the
 * directory prefix and any fragment, or swaps only the fragment, and then re-escapes the value for
 * its original quote character.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateResolver
import com.intellij.lang.ASTFactory
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.util.IncorrectOperationException

class DjangoTemplateReference(
    element: DjangoTemplateFilterExpression,
    val templateName: String,
    rangeInElement: TextRange,
    val filePart: Boolean = false,
) : PsiPolyVariantReferenceBase<DjangoTemplateFilterExpression>(element, rangeInElement, false) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        return resolveTargets().map(::PsiElementResolveResult).toTypedArray()
    }

    internal fun resolveTargets(skippedOrigins: Set<String> = emptySet()): List<PsiElement> {
        val sourceFile = element.containingFile ?: return emptyList()
        // Inside an extends tag, the source file's own URL is added to the skipped origins given
        // to the resolver. A file with no virtual file adds nothing, because listOfNotNull drops
        // the null URL.
        val extendsSkippedOrigins = if (element.parent is DjangoTemplateExtendsTag) {
            skippedOrigins + listOfNotNull(sourceFile.virtualFile?.url)
        } else {
            skippedOrigins
        }
        return DjangoTemplateResolver.getInstance(element.project).resolveTemplateTargets(
            sourceFile = sourceFile,
            templateName = if (filePart) templateName.substringBefore('#') else templateName,
            skippedOrigins = extendsSkippedOrigins,
        )
    }

    override fun getVariants(): Array<Any> = emptyArray()

    override fun handleElementRename(newElementName: String): PsiElement {
        // The new name is spliced in as a single path segment or fragment, so a slash, backslash
        // or '#' would change how the value splits on a later resolve.
        if (newElementName.any { it in "/\\#" }) throw IncorrectOperationException()
        val node = element.node.findChildByType(DjangoTemplateTypes.STRING) ?: throw IncorrectOperationException()
        val literal = parseLiteral(node.text) ?: throw IncorrectOperationException()
        val current = literal.value
        val templatePath = current.substringBefore('#')
        // The fragment keeps its leading '#' and is empty when there is no '#' or nothing follows
        // it, so "a/b.html#x" gives "#x".
        val fragment = current.substringAfter('#', "").takeIf { it.isNotEmpty() }?.let { "#$it" }.orEmpty()
        // With filePart false, "pages/list.html#row" renamed to "item" becomes
        // "pages/list.html#item". With filePart true, renaming to "grid.html" gives
        // "pages/grid.html#row". "base.html" with no slash becomes just the new name.
        val replacementValue =
            if (current.contains('#') && !filePart) {
                "$templatePath#$newElementName"
            } else {
                templatePath.substringBeforeLast('/', "").let { prefix ->
                    if (prefix.isEmpty()) {
                        newElementName
                    } else {
                        "$prefix/$newElementName"
                    }
                } + fragment
            }
        val quote = node.text.firstOrNull() ?: throw IncorrectOperationException()
        if (quote != '\'' && quote != '"') throw IncorrectOperationException()
        // Backslashes are doubled before the quote is escaped, so the backslashes added for quotes
        // are not doubled again. For example, it's inside single quotes becomes it\'s.
        val escaped = replacementValue.replace("\\", "\\\\").replace(quote.toString(), "\\$quote")
        // The STRING leaf is swapped in place for a leaf of the same element type, so the
        // expression element returned is the same object.
        node.treeParent.replaceChild(
            node,
            ASTFactory.leaf(node.elementType, "$quote$escaped$quote")
        )
        return element
    }
}
