/*
 * Indexes the names declared by block tags in Django template and HTML files. The indexer lexes
 * the raw text instead of building PSI and treats the token stream as a small state machine with
 * two flags. A tag start arms the tag-name flag, and the first non-whitespace token after it
 * decides whether the next such token is a block name. A tag end clears both flags. Names that
 * pass isBlockName are collected into an ordered set and stored as keys without values.
 */
package com.obriro.django.template.index

import com.obriro.django.template.DjangoTemplateFileType
import com.obriro.django.template.lexer.DjangoTemplateLexerAdapter
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.ide.highlighter.HtmlFileType
import com.intellij.psi.TokenType
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor

class DjangoTemplateBlockNameIndex : ScalarIndexExtension<String>() {
    override fun getName(): ID<String, Void> = NAME

    override fun getIndexer(): DataIndexer<String, Void, FileContent> =
        DataIndexer { input ->
            val names = linkedSetOf<String>()
            // A new lexer per call keeps lexer state from carrying over between files.
            val lexer = DjangoTemplateLexerAdapter()
            val text = input.contentAsText
            lexer.start(text)

            // The first non-blank token after a tag start is the tag name; for "block" the next one is the block name.
            var expectsTagName = false
            var expectsBlockName = false
            // A null token type marks the end of the input.
            while (lexer.tokenType != null) {
                when (val type = lexer.tokenType) {
                    DjangoTemplateTypes.TEMPLATETAG_START -> {
                        expectsTagName = true
                        // Clearing the block flag here keeps an earlier tag that never got a name
                        // from leaking into this one.
                        expectsBlockName = false
                    }
                    DjangoTemplateTypes.TEMPLATETAG_END -> {
                        expectsTagName = false
                        // An unfinished "{% block %}" with no name records nothing.
                        expectsBlockName = false
                    }
                    // Whitespace leaves both flags as they are, so spacing between the delimiter,
                    // tag name and block name has no effect.
                    TokenType.WHITE_SPACE -> Unit
                    else -> when {
                        expectsTagName -> {
                            expectsTagName = false
                            // For "{% block content %}", the start sets expectsTagName, the BLOCK
                            // token turns it into expectsBlockName, and "content" is taken on the
                            // next pass.
                            expectsBlockName = type == DjangoTemplateTypes.BLOCK
                        }
                        expectsBlockName -> {
                            // The name is sliced from the input by the token's offsets.
                            val name = text.subSequence(lexer.tokenStart, lexer.tokenEnd).toString()
                            if (isBlockName(name)) {
                                names += name
                            }
                            // Only the first token after "block" counts, so "{% block a b %}"
                            // records "a" only.
                            expectsBlockName = false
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

    override fun getVersion(): Int = 3

    companion object {
        val NAME: ID<String, Void> = ID.create("obriro.django.template.block.name")

        /**
         * A name must start with a letter or underscore, followed by letters, digits, underscores
         * or hyphens: "main-content" passes, while "1col" and the empty string fail.
         */
        private fun isBlockName(name: String): Boolean = name.firstOrNull()?.let { first ->
            (first == '_' || first.isLetter()) && name.drop(1).all { it == '_' || it == '-' || it.isLetterOrDigit() }
        } == true
    }
}
