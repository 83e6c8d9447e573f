// Stand-in for the Python plug-in's types (the host is not available here).
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.impl.PyResolver;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The type of a module object: its members are the module's top-level names (and submodules of a package). */
public class PyModuleTypeImpl implements PyType {
    private final PyFile module;

    public PyModuleTypeImpl(@NotNull PyFile module) {
        this.module = module;
    }

    @Override
    public @NotNull String getName() {
        return module.getName();
    }

    @Override
    public @Nullable List<? extends RatedResolveResult> resolveMember(@NotNull String name, @Nullable PyExpression location,
                                                              @NotNull AccessDirection direction,
                                                              @NotNull PyResolveContext resolveContext) {
        List<RatedResolveResult> results = new ArrayList<>();
        // Only what PyResolver.moduleMember finds is returned; the plug-in also resolves
        // module-object attributes such as __name__ and __file__.
        for (PsiElement member : PyResolver.moduleMember(module, name)) {
            results.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, member));
        }
        return results;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PyModuleTypeImpl other && other.module.equals(module);
    }

    @Override
    public int hashCode() {
        return module.hashCode();
    }

    @Override
    public String toString() {
        return "module " + getName();
    }
}
