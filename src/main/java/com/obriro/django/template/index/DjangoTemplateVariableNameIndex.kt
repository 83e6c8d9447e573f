/*
 * Indexes identifier-like tokens found between variable or tag delimiters in Django template and
 * HTML files. The indexer lexes the raw text and keeps one flag that is set by either start
 * delimiter and cleared by either end delimiter. Each token seen while the flag is set is sliced
 * from the text and kept if its text passes isVariableName. Accepted names go into an ordered set
 * stored as keys without values.
 */
package com.obriro.django.template.index

import com.obriro.django.template.DjangoTemplateFileType
import com.obriro.django.template.lexer.DjangoTemplateLexerAdapter
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.ide.highlighter.HtmlFileType
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor

class DjangoTemplateVariableNameIndex : ScalarIndexExtension<String>() {
    override fun getName(): ID<String, Void> = NAME

    override fun getIndexer(): DataIndexer<String, Void, FileContent> =
        DataIndexer { input ->
            val names = linkedSetOf<String>()
            val lexer = DjangoTemplateLexerAdapter()
            val text = input.contentAsText
            lexer.start(text)

            // Any end delimiter clears the flag, even one that does not match the start that set
            // it.
            var insideExpression = false
            while (lexer.tokenType != null) {
                val type = lexer.tokenType
                when (type) {
                    DjangoTemplateTypes.VARIABLE_START, DjangoTemplateTypes.TEMPLATETAG_START -> insideExpression = true
                    DjangoTemplateTypes.VARIABLE_END, DjangoTemplateTypes.TEMPLATETAG_END -> insideExpression = false
                    else -> if (insideExpression) {
                        val value = text.subSequence(lexer.tokenStart, lexer.tokenEnd).toString()
                        // A token whose text contains characters such as '.', '|' or a space fails
                        // the check and is dropped as a whole.
                        if (isVariableName(value)) {
                            names += value
                        }
                    }
                }
                lexer.advance()
            }
            names.associateWith { null as Void? }
        }

    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

    override fun getInputFilter(): FileBasedIndex.InputFilter =
        FileBasedIndex.InputFilter { file ->
            file.fileType == DjangoTemplateFileType.INSTANCE || file.fileType == HtmlFileType.INSTANCE
        }

    override fun dependsOnFileContent(): Boolean = true

    override fun getVersion(): Int = 1

    companion object {
        val NAME: ID<String, Void> = ID.create("obriro.django.template.variable.name")

        /**
         * Unlike block names, hyphens are not allowed: "user_1" passes, while "my-var" and "2x"
         * fail.
         */
        private fun isVariableName(value: String): Boolean = value.firstOrNull()?.let { first ->
            (first == '_' || first.isLetter()) && value.drop(1).all { it == '_' || it.isLetterOrDigit() }
        } == true
    }
}
