/*
 * Holds the facet's persisted settings and creates its settings editor tab. The platform saves the
 * object returned by getState and hands stored values back through loadState, which replaces the
 * field. The editor tab receives the current properties object and writes into it on apply, so its
 * edits become the persisted state.
 */
package com.obriro.django.elements.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.components.PersistentStateComponent;

import org.jetbrains.annotations.NotNull;

public class DjangoDBFacetConfiguration implements FacetConfiguration, PersistentStateComponent<DjangoDBFacetProperties> {

    private DjangoDBFacetProperties state = new DjangoDBFacetProperties();

    @Override
    public FacetEditorTab[] createEditorTabs(FacetEditorContext editorContext,
                                             FacetValidatorsManager validatorsManager) {
        return new FacetEditorTab[]{new DjangoDBFacetEditorTab(editorContext.getProject(), state)};
    }

    @Override
    public @NotNull DjangoDBFacetProperties getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull DjangoDBFacetProperties state) {
        this.state = state;
    }
}
