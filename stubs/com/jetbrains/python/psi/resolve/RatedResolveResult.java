// Stand-in for the Python plug-in's resolve API (the host is not available here).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;

public class RatedResolveResult implements ResolveResult {
    public static final int RATE_NORMAL = 0;

    /**
     * Only toString reads it here; the plug-in's class exposes it through getRate().
     */
    private final int rate;
    private final PsiElement element;

    public RatedResolveResult(int rate, @NotNull PsiElement element) {
        this.rate = rate;
        this.element = element;
    }

    @Override
    public @NotNull PsiElement getElement() {
        return element;
    }

    @Override
    public boolean isValidResult() {
        return element.isValid();
    }

    @Override
    public String toString() {
        return "RatedResolveResult(" + rate + ", " + element + ")";
    }
}
