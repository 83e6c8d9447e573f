// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyStarArgument;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PyClassImpl extends PyDefinitionImpl implements PyClass {
    public PyClassImpl(@NotNull ASTNode node) {
        super(node);
    }

    /** Names assigned in the class body (not in its methods), in source order. */
    @Override
    public @NotNull List<PyTargetExpression> getClassAttributes() {
        List<PyTargetExpression> attributes = new ArrayList<>();
        for (PyTargetExpression target : PyScopes.elementsInScope(this, PyTargetExpression.class)) {
            if (target.getQualifier() == null && !PyScopes.isImportAlias(target)) attributes.add(target);
        }
        return attributes;
    }

    @Override
    public PyFunction @NotNull [] getMethods() {
        return PyScopes.elementsInScope(this, PyFunction.class).toArray(PyFunction[]::new);
    }

    @Override
    public PyClass @NotNull [] getNestedClasses() {
        return PyScopes.elementsInScope(this, PyClass.class).toArray(PyClass[]::new);
    }

    /** The base class expressions between the parentheses (keyword and star arguments left out). */
    public @NotNull List<PyExpression> getSuperClassExpressions() {
        ASTNode list = childToken(PyElementTypes.ARGUMENT_LIST);
        if (list == null) return List.of();
        List<PyExpression> bases = new ArrayList<>();
        for (PyExpression expression : ((PyElementImpl) list.getPsi()).expressions()) {
            if (!(expression instanceof PyKeywordArgument) && !(expression instanceof PyStarArgument)) bases.add(expression);
        }
        return bases;
    }

    /** The classes the base expressions resolve to (through imports, into library code). */
    public @NotNull List<PyClass> getSuperClasses() {
        List<PyClass> classes = new ArrayList<>();
        for (PyExpression base : getSuperClassExpressions()) {
            PyClass resolved = PyResolver.resolveToClass(base);
            if (resolved != null && resolved != this) classes.add(resolved);
        }
        return classes;
    }

    /**
     * Unlike the Python plug-in, which orders ancestors by the method resolution order, this stub
     * ignores the context and collects bases depth-first in declaration order, skipping repeats:
     * for D(B, C) with B(A) and C(A) it gives B, A, C where the plug-in gives B, C, A.
     */
    @Override
    public @NotNull List<PyClass> getAncestorClasses(@Nullable TypeEvalContext context) {
        Set<PyClass> ancestors = new LinkedHashSet<>();
        collectAncestors(this, ancestors);
        ancestors.remove(this);
        return new ArrayList<>(ancestors);
    }

    private static void collectAncestors(PyClassImpl cls, Set<PyClass> into) {
        for (PyClass base : cls.getSuperClasses()) {
            if (into.add(base) && base instanceof PyClassImpl impl) collectAncestors(impl, into);
        }
    }

    @Override
    public @Nullable PyType getType(@NotNull TypeEvalContext context) {
        return new PyClassTypeImpl(this, true);
    }
}
