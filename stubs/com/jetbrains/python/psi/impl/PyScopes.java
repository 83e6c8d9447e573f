// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyTargetExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Python scopes: modules, classes, functions, lambdas and comprehensions. */
public final class PyScopes {
    private PyScopes() {
    }

    public static boolean isScopeOwner(@Nullable PsiElement element) {
        if (element instanceof PsiFile || element instanceof PyFunction || element instanceof PyClass) return true;
        if (!(element instanceof PyElementImpl)) return false;
        IElementType type = element.getNode().getElementType();
        return type == PyElementTypes.LAMBDA_EXPRESSION || type == PyElementTypes.LIST_COMP_EXPRESSION
                || type == PyElementTypes.SET_COMP_EXPRESSION || type == PyElementTypes.DICT_COMP_EXPRESSION
                || type == PyElementTypes.GENERATOR_EXPRESSION;
    }

    /**
     * The innermost scope holding the element (the element itself excluded). A class or function is the scope only
     * of what is in its body (and, for a function, its parameters); its name, decorators and bases belong outside.
     */
    public static @Nullable PsiElement scopeOwner(@NotNull PsiElement element) {
        PsiElement child = element;
        PsiElement parent = element.getParent();
        while (parent != null) {
            if (isScopeOwner(parent)) {
                if (parent instanceof PyClass) {
                    if (child instanceof PyStatementList) return parent;
                } else if (parent instanceof PyFunction) {
                    if (child instanceof PyStatementList
                            || child.getNode().getElementType() == PyElementTypes.PARAMETER_LIST) return parent;
                } else {
                    return parent;
                }
            }
            if (parent instanceof PsiFile) return parent;
            child = parent;
            parent = parent.getParent();
        }
        return null;
    }

    /** The elements of that type in the scope, in source order, not looking into nested scopes (which are included). */
    public static <T> @NotNull List<T> elementsInScope(@NotNull PsiElement owner, @NotNull Class<T> type) {
        List<T> found = new ArrayList<>();
        for (PsiElement root : scopeRoots(owner)) collect(root, type, found);
        return found;
    }

    private static List<PsiElement> scopeRoots(PsiElement owner) {
        List<PsiElement> roots = new ArrayList<>();
        if (owner instanceof PyClass cls) {
            if (cls.getStatementList() != null) roots.add(cls.getStatementList());
        } else if (owner instanceof PyFunctionImpl function) {
            if (function.getParameterList() != null) roots.add(function.getParameterList());
            if (function.getStatementList() != null) roots.add(function.getStatementList());
        } else {
            for (PsiElement child = owner.getFirstChild(); child != null; child = child.getNextSibling()) roots.add(child);
        }
        return roots;
    }

    private static <T> void collect(PsiElement element, Class<T> type, List<T> found) {
        if (type.isInstance(element)) found.add(type.cast(element));
        if (isScopeOwner(element)) return;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            collect(child, type, found);
        }
    }

    /** The alias target of "import a as b" / "from m import a as b". */
    public static boolean isImportAlias(@NotNull PyTargetExpression target) {
        return target.getParent() instanceof PyImportElement;
    }

    /** What binds the name in the scope, in source order: assignments and other targets, defs, classes, imports, parameters. */
    public static @NotNull List<PsiElement> bindings(@NotNull PsiElement owner, @NotNull String name) {
        List<PsiElement> bindings = bindingsByName(owner).get(name);
        return bindings == null ? List.of() : bindings;
    }

    /** The bindings of the scope by name, computed once per version of the file. */
    private static Map<String, List<PsiElement>> bindingsByName(PsiElement owner) {
        PsiFile file = owner.getContainingFile();
        if (file == null || !owner.isPhysical()) return computeBindings(owner);
        return CachedValuesManager.getCachedValue(owner, () -> CachedValueProvider.Result.create(computeBindings(owner), file));
    }

    private static Map<String, List<PsiElement>> computeBindings(PsiElement owner) {
        Map<String, List<PsiElement>> bindings = new HashMap<>();
        for (PsiElement element : elementsInScope(owner, PsiElement.class)) {
            if (element == owner) continue;
            String name = null;
            if (element instanceof PyTargetExpression target) {
                if (target.getQualifier() == null && !isImportAlias(target)) name = target.getName();
            } else if (element instanceof PyFunction || element instanceof PyClass || element instanceof PyNamedParameterImpl) {
                name = ((PsiNamedElement) element).getName();
            } else if (element instanceof PyImportElement importElement) {
                name = importElement.getVisibleName();
            }
            if (name != null) bindings.computeIfAbsent(name, key -> new ArrayList<>()).add(element);
        }
        return bindings;
    }
}
