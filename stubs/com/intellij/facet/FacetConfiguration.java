// Stand-in for the IntelliJ platform's facet configuration contract (the host is not available here).
package com.intellij.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;

/** A facet's settings; a configuration that is a PersistentStateComponent is kept with its module. */
public interface FacetConfiguration {
    FacetEditorTab[] createEditorTabs(FacetEditorContext editorContext, FacetValidatorsManager validatorsManager);
}
