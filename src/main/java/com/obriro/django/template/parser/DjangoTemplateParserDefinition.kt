/*
 * Plugs the Django template language into IntelliJ parsing. The platform gets a lexer and parser
 * here to build a tree rooted at FILE. It then turns each node into PSI through the generated
 * DjangoTemplateTypes factory and wraps the root in DjangoTemplateFile. Whitespace uses the
 * platform's standard token set, and STRING tokens are reported as string literals.
 */
package com.obriro.django.template.parser

import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.lexer.DjangoTemplateLexerAdapter
import com.obriro.django.template.psi.DjangoTemplateFile
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

class DjangoTemplateParserDefinition : ParserDefinition {
	override fun createLexer(project: Project?): Lexer = DjangoTemplateLexerAdapter()

	override fun createParser(project: Project?): PsiParser = DjangoTemplateParser()

	override fun getFileNodeType(): IFileElementType = FILE

	override fun getWhitespaceTokens(): TokenSet = TokenSet.WHITE_SPACE

	override fun getCommentTokens(): TokenSet = TokenSet.EMPTY

	override fun getStringLiteralElements(): TokenSet = STRINGS

	override fun createElement(node: ASTNode): PsiElement = DjangoTemplateTypes.Factory.createElement(node)

	override fun createFile(viewProvider: FileViewProvider): PsiFile = DjangoTemplateFile(viewProvider)

	companion object {
		// Created once in the companion so getFileNodeType always returns the same instance, since
		// the platform compares element types by identity.
		private val FILE = IFileElementType(DjangoTemplateLanguage)
		private val COMMENTS = TokenSet.create(
			DjangoTemplateTypes.COMMENT_START,
			DjangoTemplateTypes.COMMENT_TEXT,
			DjangoTemplateTypes.COMMENT_END,
		)
		// Returned from getStringLiteralElements so the platform treats STRING tokens as literals
		// rather than code.
		private val STRINGS = TokenSet.create(DjangoTemplateTypes.STRING)
	}
}
