// Stand-in for the Python plug-in's parser definition (the host is not available here).
package com.jetbrains.python;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.lexer.PythonLexer;
import com.jetbrains.python.parsing.PythonParser;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyFileImpl;
import org.jetbrains.annotations.NotNull;

public class PythonParserDefinition implements ParserDefinition {
    @Override
    public @NotNull Lexer createLexer(Project project) {
        // Gives the plain lexer here; the plug-in's definition returns its indenting lexer, which
        // adds indent and dedent tokens, while this stub's parser reads blocks from token columns.
        return new PythonLexer();
    }

    @Override
    public @NotNull PsiParser createParser(Project project) {
        return new PythonParser();
    }

    @Override
    public @NotNull IFileElementType getFileNodeType() {
        return PyElementTypes.FILE;
    }

    @Override
    public @NotNull TokenSet getWhitespaceTokens() {
        return PyTokenTypes.WHITESPACES;
    }

    @Override
    public @NotNull TokenSet getCommentTokens() {
        return PyTokenTypes.COMMENTS;
    }

    @Override
    public @NotNull TokenSet getStringLiteralElements() {
        return PyTokenTypes.STRINGS;
    }

    @Override
    public @NotNull PsiElement createElement(ASTNode node) {
        if (node.getElementType() instanceof PyElementTypes.PyNodeType type) return type.createElement(node);
        return new PyElementImpl(node);
    }

    @Override
    public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
        return new PyFileImpl(viewProvider);
    }
}
