// Stand-in for the Python plug-in's types (the host is not available here).
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyResolver;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The type of a class object (definition) or of its instances. */
public class PyClassTypeImpl implements PyInstantiableType<PyClassTypeImpl> {
    private final PyClass pyClass;
    private final boolean definition;

    public PyClassTypeImpl(@NotNull PyClass pyClass, boolean definition) {
        this.pyClass = pyClass;
        this.definition = definition;
    }

    public @NotNull PyClass getPyClass() {
        return pyClass;
    }

    @Override
    public boolean isDefinition() {
        return definition;
    }

    @Override
    public PyClassTypeImpl toInstance() {
        return definition ? new PyClassTypeImpl(pyClass, false) : this;
    }

    @Override
    public @Nullable String getName() {
        return pyClass.getName();
    }

    /** Class-body names of the class and its ancestors; for instances also the "self.name = ..." attributes of their methods. */
    @Override
    public @Nullable List<? extends RatedResolveResult> resolveMember(@NotNull String name, @Nullable PyExpression location,
                                                              @NotNull AccessDirection direction,
                                                              @NotNull PyResolveContext resolveContext) {
        List<RatedResolveResult> results = new ArrayList<>();
        for (PsiElement member : PyResolver.classMember(pyClass, name)) {
            results.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, member));
        }
        if (results.isEmpty() && !definition) {
            PyTargetExpression attribute = instanceAttribute(name);
            if (attribute != null) results.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, attribute));
        }
        return results;
    }

    private @Nullable PyTargetExpression instanceAttribute(String name) {
        List<PyClass> classes = new ArrayList<>();
        classes.add(pyClass);
        classes.addAll(pyClass.getAncestorClasses(null));
        for (PyClass cls : classes) {
            for (PyFunction method : cls.getMethods()) {
                for (PyTargetExpression target : PsiTreeUtil.findChildrenOfType(method, PyTargetExpression.class)) {
                    // Only assignments qualified by a bare name self count, and the first found
                    // wins, searching the class before its ancestors; the plug-in takes a method's
                    // first parameter under whatever name it has.
                    if (name.equals(target.getName()) && target.getQualifier() instanceof PyReferenceExpression qualifier
                            && qualifier.getQualifier() == null && "self".equals(qualifier.getReferencedName())) {
                        return target;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PyClassTypeImpl other && other.pyClass.equals(pyClass) && other.definition == definition;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pyClass, definition);
    }

    @Override
    public String toString() {
        return (definition ? "type[" + getName() + "]" : String.valueOf(getName()));
    }
}
