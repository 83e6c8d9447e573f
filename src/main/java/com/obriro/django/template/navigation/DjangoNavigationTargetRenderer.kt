/*
 * Builds the text shown for navigation targets. The format depends on whether the target is in a
 * Django template, a Python file or elsewhere. Template targets show `path:line`, plus the
 * enclosing block name when one is found by scanning earlier top-level siblings. Python targets
 * show a dotted path of enclosing classes and functions. When the renderer was built with a
 * PythonLiteralRole, a plain string literal also shows its escaped value under that role's
 * message. Templates return no container text because their location is already in the element
 * text.
 */
package com.obriro.django.template.navigation

import com.obriro.django.DjangoBundle
import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.obriro.django.template.psi.DjangoTemplateEndblockTag
import com.obriro.django.template.psi.DjangoTemplateTagBlock
import com.obriro.django.template.psi.blockNameElement
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.NonPhysicalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyStringLiteralExpression

/** Renders navigation targets located in Django templates and Python files. */
internal class DjangoNavigationTargetRenderer(
    private val pythonLiteralRole: PythonLiteralRole? = null,
) : PsiTargetPresentationRenderer<PsiElement>() {
    override fun getElementText(element: PsiElement): String {
        val file = element.containingFile ?: return super.getElementText(element)
        // Template targets put the location first. For example, an element in
        // `templates/base.html` inside `{% block content %}` shows both the location and
        // `content`.
        if (file.language == DjangoTemplateLanguage.INSTANCE) {
            val location = location(element)
            return enclosingBlockName(element)?.let { block ->
                DjangoBundle.message("django.navigation.target.template.block", location, block)
            } ?: location
        }

        if (file is PyFile) {
            if (element is PsiFile) return file.name
            // Ancestors are walked upward and then reversed, so the outermost owner comes first. A
            // literal inside function `get` of class `View` gives `View.get`.
            val owners =
                generateSequence(element.parent) { it.parent }
                    .filter { it is PyClass || it is PyFunction }
                    .mapNotNull { (it as PsiNamedElement).name }
                    .toList()
                    .asReversed()
            val callableName = (element as? PsiNamedElement)?.name
            val pythonPath = (owners + listOfNotNull(callableName)).joinToString(".")
            // Interpolated strings have no single value, so only plain literals get the role
            // detail.
            if (pythonLiteralRole != null && element is PyStringLiteralExpression && !element.isInterpolated) {
                val detail =
                    DjangoBundle.message(
                        pythonLiteralRole.messageKey,
                        StringUtil.escapeStringCharacters(element.stringValue),
                    )
                return if (pythonPath.isEmpty()) {
                    detail
                } else {
                    DjangoBundle.message("django.navigation.target.python.detail", pythonPath, detail)
                }
            }
            // An empty path means a module-level element that is not itself named. It falls
            // through to the default text.
            if (pythonPath.isNotEmpty()) return pythonPath
        }

        return super.getElementText(element)
    }

    /**
     * Non-template targets show their location as the container text.
     */
    override fun getContainerText(element: PsiElement): String? =
        if (element.containingFile?.language == DjangoTemplateLanguage.INSTANCE) null else location(element)

    /**
     * Prefers a project-relative path and falls back to the absolute path, then the bare file
     * name. Files on non-physical file systems skip straight to the file name.
     */
    private fun location(element: PsiElement): String {
        val file = element.containingFile ?: return ""
        val localPath =
            file.virtualFile
                ?.takeIf { it.fileSystem !is NonPhysicalFileSystem }
                ?.path
        val projectRelativePath =
            element.project.basePath
                ?.let { FileUtil.getRelativePath(it, localPath ?: return@let null, '/') }
                ?.takeUnless { it == ".." || it.startsWith("../") }
        val path = projectRelativePath ?: localPath ?: file.name
        if (element is PsiFile) return path

        val document = file.viewProvider.document ?: return path
        // The offset is clamped to the document length, and the zero-based line is made one-based.
        val line = document.getLineNumber(element.textOffset.coerceIn(0, document.textLength)) + 1
        return "$path:$line"
    }

    /**
     * Walks backward through top-level siblings, counting endblock tags so that closed nested
     * blocks are skipped. For `{% block a %}{% block b %}{% endblock %}X`, starting at X: the
     * endblock raises the count to 1, `b` lowers it to 0, and `a` is returned.
     */
    private fun enclosingBlockName(element: PsiElement): String? {
        val file = element.containingFile ?: return null
        // Starts at the element's top-level ancestor, which is itself checked. An element inside a
        // block tag therefore yields that block.
        var sibling = generateSequence(element) { it.parent }.firstOrNull { it.parent == file }
        var unmatchedEndblockCount = 0
        while (sibling != null) {
            // The scan may cover the whole file, so it honours cancellation on each step.
            ProgressManager.checkCanceled()
            val tag = (sibling as? DjangoTemplateTagBlock)?.tagContent?.firstChild
            when (tag) {
                is DjangoTemplateEndblockTag -> {
                    unmatchedEndblockCount++
                }

                is DjangoTemplateBlockTag -> {
                    if (unmatchedEndblockCount == 0) return blockNameElement(tag)?.text
                    unmatchedEndblockCount--
                }
            }
            sibling = sibling.prevSibling
        }
        return null
    }

    /**
     * Each role names the message key used to describe a Python string literal.
     */
    internal enum class PythonLiteralRole(
        val messageKey: String,
    ) {
        TEMPLATE("django.navigation.target.python.template"),
        CONTEXT("django.navigation.target.python.context"),
    }
}
