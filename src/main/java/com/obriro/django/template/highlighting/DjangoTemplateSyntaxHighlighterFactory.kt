/*
 * Builds the editor highlighter for a Django template file. It wraps the platform's HTML
 * highlighter for the same project and file, which may be null, so markup between template tags
 * gets HTML coloring.
 */
package com.obriro.django.template.highlighting

import com.intellij.lang.html.HTMLLanguage
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DjangoTemplateSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
    override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter =
        DjangoTemplateSyntaxHighlighter(
            getSyntaxHighlighter(HTMLLanguage.INSTANCE, project, virtualFile),
        )
}
