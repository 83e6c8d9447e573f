/*
 * Connects a PSI element to the database set up in the Django DB facet of its module.
 * getDataSource and getSchemaName each walk from element to module to facet and read one field of
 * the facet state, returning null when any link is missing; getTables then lists the data source's
 * tables, narrowed to a schema only when that schema exists.
 */
package com.obriro.django.elements.view;

import com.obriro.django.elements.facet.DjangoDBFacet;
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

    /**
     * Null for a null element, an element outside any module, or a module without the facet; the
     * stored id is resolved through the project's DbPsiFacade.
     */
    public static DbDataSource getDataSource(PsiElement element) {
        if (element == null) {
            return null;
        }
        var module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module == null) return null;
        var facet = FacetManager.getInstance(module).getFacetByType(DjangoDBFacet.ID);
        if (facet == null) {
            return null;
        }
        var dbPsiFacade = DbPsiFacade.getInstance(element.getProject());
        var facetConfiguration = facet.getConfiguration();
        String dataSourceId = facetConfiguration.getState().dataSourceId;
        return dbPsiFacade.findDataSource(dataSourceId);
    }

    /**
     * Same module-and-facet chain as getDataSource, ending at the schema name kept in the facet
     * state.
     */
    public static String getSchemaName(PsiElement element) {
        if (element == null) {
            return null;
        }
        var module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module == null) return null;
        var facet = FacetManager.getInstance(module).getFacetByType(DjangoDBFacet.ID);
        if (facet == null) {
            return null;
        }
        var facetConfiguration = facet.getConfiguration();
        return facetConfiguration.getState().schemaName;
    }

    public static List<DbTable> getTables(DbDataSource dataSource, String schema) {
        if (dataSource == null) return Collections.emptyList();
        // Filtering applies only if the named schema exists in the data source; a null or unknown
        // schema returns every table, and tables with an unnamed schema are always kept.
        var containingSchema = schema != null && containingSchema(dataSource, schema);
        return DasUtil.getTables(dataSource)
                .filter(it -> !containingSchema || DasUtil.isNoName(DasUtil.getSchema(it)) || schema.equalsIgnoreCase(DasUtil.getSchema(it)))
                .map(dataSource::findElement)
                .map(DbTable.class::cast)
                .toList();
    }

    private static boolean containingSchema(DbDataSource dataSource, String schema) {
        // Case-insensitive, so "Public" matches a schema named "public".
        for (DasNamespace dasNamespace : DasUtil.getSchemas(dataSource)) {
            if (schema.equalsIgnoreCase(dasNamespace.getName()))
                return true;
        }
        return false;
    }
}
