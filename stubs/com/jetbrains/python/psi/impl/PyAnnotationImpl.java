// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyAnnotation;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** ": type" of a variable or parameter, "-> type" of a function. */
public class PyAnnotationImpl extends PyElementImpl implements PyAnnotation {
    public PyAnnotationImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable PyExpression getValue() {
        return child(PyExpression.class);
    }
}
