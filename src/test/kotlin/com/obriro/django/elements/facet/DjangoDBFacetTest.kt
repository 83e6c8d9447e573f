/*
 * Checks that the Django database facet's editor tab lists the configured data sources and their
 * schemas and stores the chosen pair in the facet configuration. It also checks that the ORM
 * reference helpers then read that pair back. The test drives the tab's two combo boxes, applies
 * and resets, then reopens the project and looks up tables through a model class. At the end it
 * selects the empty choice and confirms that both stored values are cleared.
 */
package com.obriro.django.elements.facet

import com.intellij.database.util.DasUtil
import com.intellij.facet.Facet
import com.intellij.facet.FacetManager
import com.intellij.facet.FacetTypeRegistry
import com.intellij.facet.ui.FacetEditorContext
import com.intellij.facet.ui.FacetValidatorsManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyClass
import com.obriro.django.DjangoSite
import com.obriro.django.elements.view.DjangoOrmReferenceUtil
import com.obriro.host.Host
import javax.swing.JComboBox
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoDBFacetTest {
    /**
     * Only u-main has a model file, so "other" is listed but has no schemas. The table "loose" has
     * no parent, so it belongs to no schema.
     */
    private val site = DjangoSite(mapOf(
        ".idea/dataSources.xml" to """
            <project><component name="DataSourceManagerImpl">
              <data-source name="main" uuid="u-main"/><data-source name="other" uuid="u-other"/>
            </component></project>
        """,
        ".idea/dataSources/u-main.xml" to """
            <dataSource name="main"><database-model>
              <schema id="1" name="public"/><table id="2" parent="1" name="polls_question"/>
              <schema id="3" name="archive"/><table id="4" parent="3" name="old_question"/>
              <table id="5" name="loose"/>
            </database-model></dataSource>
        """,
        "polls/models.py" to "class Question:\n    pass",
    ))

    /**
     * Builds the facet's editor tabs with a minimal context that exposes only the project, module
     * and facet. single() fails unless exactly one tab comes back, and the cast fails if that tab
     * is not the DB tab.
     */
    private fun tab(facet: Facet<*>) = facet.configuration.createEditorTabs(object : FacetEditorContext {
        override fun getProject() = facet.module.project
        override fun getModule() = facet.module
        override fun getFacet() = facet
    }, object : FacetValidatorsManager {}).single() as DjangoDBFacetEditorTab

    @Test
    fun `the facet tab stores the chosen data source and schema, which the ORM references then use`() {
        // Reading site.project opens the project here for the first time.
        val module = Host.module(site.project)
        val type = FacetTypeRegistry.getInstance().findFacetType(DjangoDBFacet.ID)
        val facet = FacetManager.getInstance(module).addFacet(type, type.defaultFacetName, null) as DjangoDBFacet
        val tab = tab(facet)
        // The destructuring assumes the panel's direct children hold the data-source box first and
        // the schema box second.
        val (sources, schemas) = (tab.createComponent() as JPanel).components.filterIsInstance<JComboBox<*>>()
        // reset loads the stored, still empty configuration into both boxes, so the tab starts
        // unmodified.
        tab.reset()
        assertFalse(tab.isModified)
        // Each item is read as a SchemaItem when possible and otherwise cast to a DataSourceItem.
        // The first entry in both boxes is the "Empty" choice.
        fun names(box: JComboBox<*>) = (0 until box.itemCount).map { (box.getItemAt(it) as? SchemaItem)?.name() ?: (box.getItemAt(it) as DataSourceItem).name() }
        assertEquals(listOf("Empty", "main", "other"), names(sources))

        // Choosing main at index 1 refills the schema box from main's model in model order: Empty,
        // public, archive.
        sources.selectedIndex = 1
        assertEquals(listOf("Empty", "public", "archive"), names(schemas))
        schemas.selectedIndex = 2
        assertTrue(tab.isModified)
        tab.apply()
        assertFalse(tab.isModified)
        // Changing back to public while keeping main must still count as modified, so the
        // comparison covers the schema as well as the source.
        schemas.selectedIndex = 1
        assertTrue(tab.isModified, "a schema-only change")
        // reset brings back the applied archive, not the unapplied public.
        tab.reset()
        assertEquals("archive", (schemas.selectedItem as SchemaItem).name())
        // Reports the configuration change to the facet manager before the project is opened again
        // below.
        FacetManager.getInstance(facet.module).facetConfigurationChanged(facet)

        val project = Host.openProject(site.folder)
        val model = PsiTreeUtil.findChildOfType(Host.openInEditor(project, "polls/models.py"), PyClass::class.java)
        val dataSource = DjangoOrmReferenceUtil.getDataSource(model)!!
        // The stored id is the uuid from dataSources.xml, and the schema is the applied one.
        assertEquals("u-main" to "archive", dataSource.uniqueId to DjangoOrmReferenceUtil.getSchemaName(model))
        // archive yields its own table and the parentless loose table, in model order; public's
        // polls_question is left out.
        assertEquals(listOf("old_question", "loose"), DjangoOrmReferenceUtil.getTables(dataSource, "archive").map { it.name })
        // Without a schema name, all three tables of the source are returned.
        assertEquals(3, DjangoOrmReferenceUtil.getTables(dataSource, null).size)

        // Picking Empty and applying clears the schema as well as the data source.
        sources.selectedIndex = 0
        tab.apply()
        assertNull(facet.configuration.getState().dataSourceId)
        assertNull(facet.configuration.getState().schemaName)
    }
}
