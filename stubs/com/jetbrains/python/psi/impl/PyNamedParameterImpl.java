// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyAnnotation;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A parameter of a def or lambda: "name", "name: T = default", "*args", "**kwargs". */
public class PyNamedParameterImpl extends PyElementImpl implements PsiNamedElement {
    public PyNamedParameterImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable String getName() {
        ASTNode name = childToken(PyTokenTypes.IDENTIFIER);
        return name == null ? null : name.getText();
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        PyNamedElements.replaceIdentifier(this, childToken(PyTokenTypes.IDENTIFIER), name);
        return this;
    }

    @Override
    public int getTextOffset() {
        ASTNode name = childToken(PyTokenTypes.IDENTIFIER);
        return name != null ? name.getStartOffset() : super.getTextOffset();
    }

    public boolean isPositionalContainer() {
        return childToken(PyTokenTypes.MULT) != null;
    }

    public boolean isKeywordContainer() {
        return childToken(PyTokenTypes.EXP) != null;
    }

    public @Nullable PyAnnotation getAnnotation() {
        return child(PyAnnotation.class);
    }
}
