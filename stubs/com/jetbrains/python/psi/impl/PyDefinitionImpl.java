// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyStatementList;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A def or class statement: named by its identifier, with a body. */
abstract class PyDefinitionImpl extends PyElementImpl {
    PyDefinitionImpl(@NotNull ASTNode node) {
        super(node);
    }

    public @Nullable PsiElement getNameIdentifier() {
        ASTNode name = childToken(PyTokenTypes.IDENTIFIER);
        return name == null ? null : name.getPsi();
    }

    @Override
    public @Nullable String getName() {
        PsiElement name = getNameIdentifier();
        return name == null ? null : name.getText();
    }

    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        PyNamedElements.replaceIdentifier(this, childToken(PyTokenTypes.IDENTIFIER), name);
        return this;
    }

    @Override
    public int getTextOffset() {
        PsiElement name = getNameIdentifier();
        return name != null ? name.getTextOffset() : super.getTextOffset();
    }

    public @NotNull PyStatementList getStatementList() {
        return child(PyStatementList.class);
    }
}
