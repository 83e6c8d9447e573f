// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyAnnotation;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class PyFunctionImpl extends PyDefinitionImpl implements PyFunction {
    public PyFunctionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable PyDecoratorList getDecoratorList() {
        return child(PyDecoratorList.class);
    }

    public @Nullable PyElementImpl getParameterList() {
        ASTNode list = childToken(PyElementTypes.PARAMETER_LIST);
        return list == null ? null : (PyElementImpl) list.getPsi();
    }

    public @NotNull List<PyNamedParameterImpl> getParameters() {
        PyElementImpl list = getParameterList();
        return list == null ? List.of() : list.children(PyNamedParameterImpl.class);
    }

    /** The "-> T" annotation. */
    public @Nullable PyAnnotation getReturnAnnotation() {
        return child(PyAnnotation.class);
    }

    /** The class whose body holds this function directly, or null. */
    public @Nullable PyClass getContainingClass() {
        return PyScopes.scopeOwner(this) instanceof PyClass owner ? owner : null;
    }

    /** Dotted module path plus the class chain and the name; null for a function nested in a function. */
    @Override
    public @Nullable String getQualifiedName() {
        return PyQualifiedNames.of(this);
    }
}
