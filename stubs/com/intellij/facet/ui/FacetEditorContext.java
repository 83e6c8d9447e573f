// Stand-in for the IntelliJ platform's facet editor context (the host is not available here).
package com.intellij.facet.ui;

import com.intellij.facet.Facet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/** What a facet editor tab is opened for. */
public interface FacetEditorContext {
    /**
     * The platform interface declares more than these three methods.
     */
    Project getProject();

    Module getModule();

    Facet getFacet();
}
