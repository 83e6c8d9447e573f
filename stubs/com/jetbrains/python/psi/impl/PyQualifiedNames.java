// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;
import org.jetbrains.annotations.Nullable;

/** Qualified names: the module's dotted name, then the chain of classes, then the name. */
public final class PyQualifiedNames {
    private PyQualifiedNames() {
    }

    public static @Nullable String of(@Nullable PsiElement element) {
        if (element instanceof PsiFile || element instanceof PsiDirectory) return PyImportResolver.moduleName(element);
        if (element instanceof PyTargetExpression target && target.getQualifier() != null) return null;
        if (!(element instanceof PyFunction || element instanceof PyClass || element instanceof PyTargetExpression)) return null;
        String name = ((PsiNamedElement) element).getName();
        if (name == null) return null;
        StringBuilder qualifiedName = new StringBuilder(name);
        PsiElement owner = PyScopes.scopeOwner(element);
        while (owner instanceof PyClass cls) {
            qualifiedName.insert(0, cls.getName() + ".");
            owner = PyScopes.scopeOwner(owner);
        }
        if (!(owner instanceof PsiFile file)) return null;
        String module = PyImportResolver.moduleName(file);
        return module == null ? null : module + "." + qualifiedName;
    }
}
