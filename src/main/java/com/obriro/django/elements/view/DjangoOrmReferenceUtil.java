package com.obriro.django.elements.view;

import com.obriro.django.elements.facet.DjangoDBFacet;
import com.obriro.django.elements.facet.DjangoDBFacetConfiguration;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.facet.FacetManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

public class DjangoOrmReferenceUtil {

    public static DbDataSource getDataSource(PsiElement element) {
        if (element == null) {
            return null;
        }
        var module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module == null) return null;
        var jpaFacet = (DjangoDBFacet) FacetManager.getInstance(module).getFacetByType(DjangoDBFacet.ID);
        if (jpaFacet == null) {
            return null;
        }
        var dbPsiFacade = DbPsiFacade.getInstance(element.getProject());
        var jpaFacetConfiguration = (DjangoDBFacetConfiguration) jpaFacet.getConfiguration();
        String dataSourceId = jpaFacetConfiguration.getState().dataSourceId;
        return dbPsiFacade.findDataSource(dataSourceId);
    }

    public static String getSchemaName(PsiElement element) {
        if (element == null) {
            return null;
        }
        var module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module == null) return null;
        var jpaFacet = (DjangoDBFacet) FacetManager.getInstance(module).getFacetByType(DjangoDBFacet.ID);
        if (jpaFacet == null) {
            return null;
        }
        var jpaFacetConfiguration = (DjangoDBFacetConfiguration) jpaFacet.getConfiguration();
        String schemaName = jpaFacetConfiguration.getState().schemaName;
        return schemaName;
    }

    public static List<DbTable> getTables(DbDataSource dataSource, String schema) {
        if (dataSource == null) return Collections.emptyList();
        var containingSchema = schema != null && containingSchema(dataSource, schema);
        return DasUtil.getTables(dataSource)
                .filter(it -> !containingSchema || DasUtil.isNoName(DasUtil.getSchema(it)) || schema.equalsIgnoreCase(DasUtil.getSchema(it)))
                .map(dataSource::findElement)
                .map(DbTable.class::cast)
                .toList();
    }

    private static boolean containingSchema(DbDataSource dataSource, String schema) {
        for (DasNamespace dasNamespace : DasUtil.getSchemas(dataSource)) {
            if (schema.equalsIgnoreCase(dasNamespace.getName()))
                return true;
        }
        return false;
    }
}
