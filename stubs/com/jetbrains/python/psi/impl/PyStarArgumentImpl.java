// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStarArgument;
import org.jetbrains.annotations.NotNull;

/** "*args" or "**kwargs" in a call. */
public class PyStarArgumentImpl extends PyElementImpl implements PyStarArgument {
    public PyStarArgumentImpl(@NotNull ASTNode node) {
        super(node);
    }
}
