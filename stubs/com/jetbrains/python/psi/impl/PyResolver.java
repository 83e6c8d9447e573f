// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.intellij.psi.util.QualifiedName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Name resolution: a name is looked up in the scopes around it (local, enclosing functions, the class body for code
 * directly in it, the module) and then in star imports; an attribute in the module, package, class or the type of
 * its qualifier. Imports are followed to the definition they bring in.
 */
public final class PyResolver {
    private static final ThreadLocal<Set<PsiElement>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

    private PyResolver() {
    }

    public static @NotNull List<PsiElement> resolveReference(@NotNull PyReferenceExpressionImpl reference) {
        Set<PsiElement> inProgress = IN_PROGRESS.get();
        if (!inProgress.add(reference)) return List.of();
        try {
            return doResolveReference(reference);
        } finally {
            inProgress.remove(reference);
        }
    }

    private static List<PsiElement> doResolveReference(PyReferenceExpressionImpl reference) {
        PsiElement top = reference;
        while (top.getParent() instanceof PyReferenceExpressionImpl parent && parent.getQualifier() == top) top = parent;
        PsiElement holder = top.getParent();
        if (holder instanceof PyImportElementImpl importElement) {
            if (!importElement.isFromImport()) {
                return PyImportResolver.resolveModule(PyImportResolver.qualifiedNameOf(reference), reference, 0);
            }
            if (top == reference) return resolveImportElement(importElement, false);
        }
        if (holder instanceof PyFromImportStatementImpl fromImport) {
            return PyImportResolver.resolveModule(PyImportResolver.qualifiedNameOf(reference), reference, fromImport.getRelativeLevel());
        }
        String name = reference.getReferencedName();
        if (name == null) return List.of();
        PyExpression qualifier = reference.getQualifier();
        if (qualifier != null) return resolveAttribute(qualifier, name);
        return resolveUnqualified(reference, name);
    }

    private static List<PsiElement> resolveAttribute(PyExpression qualifier, String name) {
        List<PsiElement> results = new ArrayList<>();
        if (qualifier instanceof PyReferenceExpression qualifierReference) {
            for (PsiElement owner : resolveReference((PyReferenceExpressionImpl) qualifierReference)) {
                if (owner instanceof PsiFile || owner instanceof PsiDirectory || owner instanceof PyClass) {
                    results.addAll(membersOf(owner, name));
                }
            }
            if (!results.isEmpty()) return distinct(results);
        }
        TypeEvalContext context = TypeEvalContext.codeInsightFallback(qualifier.getProject());
        PyType type = context.getType(qualifier);
        if (type != null) {
            List<? extends RatedResolveResult> members =
                    type.resolveMember(name, qualifier, AccessDirection.READ, PyResolveContext.defaultContext(context));
            if (members != null) {
                for (RatedResolveResult member : members) results.add(member.getElement());
            }
        }
        return distinct(results);
    }

    private static List<PsiElement> resolveUnqualified(PyReferenceExpressionImpl reference, String name) {
        int offset = reference.getTextRange().getStartOffset();
        PsiElement owner = PyScopes.scopeOwner(reference);
        boolean innermost = true;
        while (owner != null) {
            if (innermost || !(owner instanceof PyClass)) {
                List<PsiElement> found = lookupInScope(owner, name, offset);
                if (!found.isEmpty()) return found;
            }
            innermost = false;
            owner = owner instanceof PsiFile ? null : PyScopes.scopeOwner(owner);
        }
        // Names bound nowhere in the enclosing scopes, builtins such as len included, resolve to
        // nothing in this stub; the Python plug-in falls back to its builtins module for them.
        return List.of();
    }

    /** The binding of the name in the scope that reaches the offset (the last one before it, else the last one). */
    private static List<PsiElement> lookupInScope(PsiElement owner, String name, int offset) {
        List<PsiElement> bindings = PyScopes.bindings(owner, name);
        if (!bindings.isEmpty()) {
            PsiElement chosen = bindings.get(bindings.size() - 1);
            for (PsiElement binding : bindings) {
                if (binding.getTextRange().getStartOffset() < offset) chosen = binding;
            }
            return follow(chosen);
        }
        return starImported(owner, name);
    }

    private static List<PsiElement> starImported(PsiElement owner, String name) {
        List<PsiElement> results = new ArrayList<>();
        // A star import here brings in any name the source module binds, with no check of __all__
        // or of a leading underscore, both of which Python and the plug-in take into account.
        for (PyFromImportStatement fromImport : PyScopes.elementsInScope(owner, PyFromImportStatement.class)) {
            if (!fromImport.isStarImport()) continue;
            Set<PsiElement> inProgress = IN_PROGRESS.get();
            if (!inProgress.add(fromImport)) continue;
            try {
                for (PsiElement source : fromImport.resolveImportSourceCandidates()) {
                    results.addAll(membersOf(source, name));
                }
            } finally {
                inProgress.remove(fromImport);
            }
            if (!results.isEmpty()) break;
        }
        return distinct(results);
    }

    /** An import binding stands for what it imports; other bindings stand for themselves. */
    private static List<PsiElement> follow(PsiElement binding) {
        if (binding instanceof PyImportElementImpl importElement) return resolveImportElement(importElement, true);
        return List.of(binding);
    }

    /**
     * What an import element brings in. For "import a.b.c" the name bound is the package a (boundName),
     * the imported module is a.b.c; with an alias both are a.b.c. For a from-import, the name in the source module.
     */
    public static @NotNull List<PsiElement> resolveImportElement(@NotNull PyImportElementImpl element, boolean boundName) {
        Set<PsiElement> inProgress = IN_PROGRESS.get();
        if (!inProgress.add(element)) return List.of();
        try {
            QualifiedName imported = element.getImportedQName();
            if (imported == null || imported.getComponentCount() == 0) return List.of();
            if (!element.isFromImport()) {
                QualifiedName module = boundName && element.getAsName() == null ? imported.subQualifiedName(0, 1) : imported;
                return PyImportResolver.resolveModule(module, element, 0);
            }
            List<PsiElement> results = new ArrayList<>();
            PyFromImportStatementImpl statement = (PyFromImportStatementImpl) element.getParent();
            for (PsiElement source : statement.resolveImportSourceCandidates()) {
                results.addAll(membersOf(source, imported.getLastComponent()));
                if (!results.isEmpty()) break;
            }
            return distinct(results);
        } finally {
            inProgress.remove(element);
        }
    }

    /** The attribute of a module, a package directory or a class, imports followed. */
    public static @NotNull List<PsiElement> membersOf(@NotNull PsiElement owner, @NotNull String name) {
        if (owner instanceof PyFile file) return moduleMember(file, name);
        if (owner instanceof PsiDirectory directory) {
            PsiFile init = directory.findFile(PyImportResolver.INIT_FILE);
            if (init instanceof PyFile initFile) return moduleMember(initFile, name);
            PsiElement submodule = PyImportResolver.submodule(directory, name);
            return submodule == null ? List.of() : List.of(submodule);
        }
        if (owner instanceof PyClass cls) return classMember(cls, name);
        return List.of();
    }

    public static @NotNull List<PsiElement> moduleMember(@NotNull PyFile file, @NotNull String name) {
        Set<PsiElement> inProgress = IN_PROGRESS.get();
        if (!inProgress.add(file)) return List.of();
        try {
            List<PsiElement> bindings = PyScopes.bindings(file, name);
            if (!bindings.isEmpty()) {
                List<PsiElement> followed = follow(bindings.get(bindings.size() - 1));
                if (!followed.isEmpty()) return followed;
            }
            if (PyImportResolver.INIT_FILE.equals(file.getName()) && file.getContainingDirectory() != null) {
                PsiElement submodule = PyImportResolver.submodule(file.getContainingDirectory(), name);
                if (submodule != null) return List.of(submodule);
            }
            if (!bindings.isEmpty()) return List.of();
            return starImported(file, name);
        } finally {
            inProgress.remove(file);
        }
    }

    /** A name defined in the class body or in the body of one of its ancestors. */
    public static @NotNull List<PsiElement> classMember(@NotNull PyClass cls, @NotNull String name) {
        List<PyClass> classes = new ArrayList<>();
        classes.add(cls);
        classes.addAll(cls.getAncestorClasses(null));
        for (PyClass candidate : classes) {
            List<PsiElement> bindings = PyScopes.bindings(candidate, name);
            if (!bindings.isEmpty()) return follow(bindings.get(bindings.size() - 1));
        }
        return List.of();
    }

    /** The class an expression names, through references and simple aliases ("Base = other.Class"). */
    public static @Nullable PyClass resolveToClass(@Nullable PyExpression expression) {
        for (int depth = 0; depth < 10 && expression instanceof PyReferenceExpressionImpl reference; depth++) {
            List<PsiElement> resolved = resolveReference(reference);
            if (resolved.isEmpty()) return null;
            PsiElement target = resolved.get(0);
            if (target instanceof PyClass cls) return cls;
            if (!(target instanceof PyTargetExpression assigned)) return null;
            expression = assigned.findAssignedValue();
        }
        return null;
    }

    private static List<PsiElement> distinct(List<PsiElement> elements) {
        return elements.size() < 2 ? elements : new ArrayList<>(new LinkedHashSet<>(elements));
    }
}
