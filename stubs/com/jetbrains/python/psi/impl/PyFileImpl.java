// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTargetExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A Python module. Its top level holds the statements of the module and of the if/try/for/while/with blocks in it. */
public class PyFileImpl extends PsiFileBase implements PyFile {
    public PyFileImpl(@NotNull FileViewProvider viewProvider) {
        super(viewProvider, PythonLanguage.INSTANCE);
    }

    @Override
    public @NotNull FileType getFileType() {
        return PythonFileType.INSTANCE;
    }

    @Override
    public String toString() {
        return "PyFile:" + getName();
    }

    @Override
    public @NotNull List<PyStatement> getStatements() {
        return PsiTreeUtil.getChildrenOfTypeAsList(this, PyStatement.class);
    }

    @Override
    public @NotNull List<PyTargetExpression> getTopLevelAttributes() {
        List<PyTargetExpression> attributes = new ArrayList<>();
        for (PyTargetExpression target : PyScopes.elementsInScope(this, PyTargetExpression.class)) {
            if (target.getQualifier() == null && !PyScopes.isImportAlias(target)) attributes.add(target);
        }
        return attributes;
    }

    @Override
    public @Nullable PyTargetExpression findTopLevelAttribute(@NotNull String name) {
        for (PyTargetExpression target : getTopLevelAttributes()) {
            if (name.equals(target.getName())) return target;
        }
        return null;
    }

    @Override
    public @NotNull List<PyClass> getTopLevelClasses() {
        return PyScopes.elementsInScope(this, PyClass.class);
    }

    @Override
    public @Nullable PyClass findTopLevelClass(@NotNull String name) {
        for (PyClass cls : getTopLevelClasses()) {
            if (name.equals(cls.getName())) return cls;
        }
        return null;
    }

    @Override
    public @NotNull List<PyFunction> getTopLevelFunctions() {
        return PyScopes.elementsInScope(this, PyFunction.class);
    }

    @Override
    public @Nullable PyFunction findTopLevelFunction(@NotNull String name) {
        for (PyFunction function : getTopLevelFunctions()) {
            if (name.equals(function.getName())) return function;
        }
        return null;
    }

    @Override
    public @NotNull List<PyFromImportStatement> getFromImports() {
        return PyScopes.elementsInScope(this, PyFromImportStatement.class);
    }

    @Override
    public @NotNull List<PyImportElement> getImportTargets() {
        List<PyImportElement> elements = new ArrayList<>();
        for (PyImportStatement statement : PyScopes.elementsInScope(this, PyImportStatement.class)) {
            elements.addAll(List.of(statement.getImportElements()));
        }
        return elements;
    }
}
