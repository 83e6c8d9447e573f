/*
 * Registers the facet kind with the platform: it makes default configurations, builds facets bound
 * to a module, and limits where the facet may be added. getInstance fetches the singleton the
 * platform registered rather than building a new one.
 */
package com.obriro.django.elements.facet;

import com.obriro.django.DjangoIcons;
import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.python.PythonModuleTypeBase;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoDBFacetType extends FacetType<DjangoDBFacet, DjangoDBFacetConfiguration> {

    public static DjangoDBFacetType getInstance() {
        return findInstance(DjangoDBFacetType.class);
    }

    public DjangoDBFacetType() {
        // The second argument is the string id of the facet type, and the third is the name shown
        // in the UI.
        super(DjangoDBFacet.ID, "djangoDB", "DjangoDB");
    }

    @Override
    public DjangoDBFacetConfiguration createDefaultConfiguration() {
        return new DjangoDBFacetConfiguration();
    }

    @Override
    public DjangoDBFacet createFacet(@NotNull com.intellij.openapi.module.Module module,
                                     @NlsSafe String name,
                                     @NotNull DjangoDBFacetConfiguration configuration,
                                     @Nullable Facet underlyingFacet) {
        return new DjangoDBFacet(this, module, name, configuration, underlyingFacet);
    }

    @Override
    public boolean isSuitableModuleType(ModuleType moduleType) {
        // Only Java and Python modules accept this facet; every other module type is refused.
        return moduleType instanceof JavaModuleType || moduleType instanceof PythonModuleTypeBase;
    }

    @Override
    public @Nullable Icon getIcon() {
        return DjangoIcons.CONFIGURATION;
    }
}
