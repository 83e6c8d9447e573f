/*
 * Computes gutter navigation icons for Django template files, all of them in the slow line-marker
 * pass. For each batch of elements it first tries a marker on the file's first visible leaf, shown
 * when Python code uses the template. It then walks the batch: string tokens inside filter
 * expressions get icons that lead to the templates they resolve to, and block-name elements get
 * icons that lead to parent and overriding child blocks. Targets come from PSI references and
 * DjangoTemplateResolver, and every marker is built with NavigationGutterIconBuilder into the
 * shared result collection.
 */
package com.obriro.django.template.navigation

import com.obriro.django.DjangoBundle
import com.obriro.django.DjangoIcons
import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.psi.DjangoTemplateBlockReference
import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.obriro.django.template.psi.blockNameElement
import com.obriro.django.template.psi.DjangoTemplateFilterExpression
import com.obriro.django.template.psi.DjangoTemplateReference
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.obriro.django.template.resolve.DjangoTemplateResolver
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

/**
 * Provides gutter icons in Django template files.
 *
 * - STRING in filter expression: quick navigate to target template
 * - {% block name %}: navigate to parent block + overriding child blocks
 * - First element in file: navigate to Python usages of the template
 */
internal class DjangoTemplateLineMarkerProvider : LineMarkerProviderDescriptor() {

    override fun getName(): String = DjangoBundle.message("django.template.gutter.provider.name")

    /**
     * Returning null here leaves all markers to collectSlowLineMarkers, where resolving across
     * files is allowed.
     */
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

    override fun collectSlowLineMarkers(
        elements: MutableList<out PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>,
    ) {
        val firstElement = elements.firstOrNull() ?: return
        // Only the first element's file is checked, on the basis that one batch comes from a
        // single file.
        if (firstElement.containingFile?.language != DjangoTemplateLanguage) return

        addPythonUsageMarker(elements, result)

        for (element in elements) {
            // Resolving can be costly, so each element gives the platform a point at which to
            // abort the pass.
            ProgressManager.checkCanceled()
            when (element.node.elementType) {
                DjangoTemplateTypes.STRING -> addTemplateMarker(element, result)
                else -> {
                    // Any child of a block tag is passed on, and addBlockMarker narrows it to the
                    // name element.
                    if (element.parent is DjangoTemplateBlockTag) {
                        addBlockMarker(element, result)
                    }
                }
            }
        }
    }

    /**
     * Adds a gutter icon on the first non-empty element of the file
     * if Python code uses this template.
     */
    private fun addPythonUsageMarker(
        elements: List<PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>,
    ) {
        var first = elements.firstOrNull() ?: return
        val file = first.containingFile ?: return
        // The search restarts from the file's deepest first leaf, not the batch's first element,
        // because a batch can begin partway through the file.
        first = PsiTreeUtil.getDeepestFirst(file)
        // Whitespace and empty leaves are skipped, so in a file of only blank text the loop runs
        // off the end and no marker is added.
        while (first is PsiWhiteSpace || first.textLength == 0) {
            first = PsiTreeUtil.nextLeaf(first)
                ?: return
        }
        // Only the batch that holds this leaf adds the marker, which keeps the file to at most one
        // Python-usage icon.
        if (first !in elements) return

        val project = first.project
        val resolver = DjangoTemplateResolver.getInstance(project)
        val usages = resolver.findPythonUsages(file)
        if (usages.isEmpty()) return

        // If the plugin icon is null, the platform's function icon is used instead.
        val icon = DjangoIcons.NAVIGATION_PYTHON ?: AllIcons.Nodes.Function

        NavigationGutterIconBuilder
            .create(icon)
            .setTargets(usages)
            .setTargetRenderer { DjangoNavigationTargetRenderer(DjangoNavigationTargetRenderer.PythonLiteralRole.TEMPLATE) }
            .setTooltipText(DjangoBundle.message("django.template.gutter.python.usage.tooltip"))
            .setPopupTitle(DjangoBundle.message("django.template.gutter.python.usage.popup.title"))
            .createLineMarkerInfo(first)
            .also(result::add)
    }

    private fun addTemplateMarker(element: PsiElement, result: MutableCollection<in LineMarkerInfo<*>>) {
        val parent = element.parent as? DjangoTemplateFilterExpression
            ?: return

        // The marker needs exactly one reference whose filePart is false; with none or several,
        // nothing is added.
        val reference = parent.references
            .filterIsInstance<DjangoTemplateReference>()
            .singleOrNull { !it.filePart }
            ?: return

        // Resolve results whose element is null are dropped, and an empty list means no icon.
        val targets = reference.multiResolve(false).mapNotNull { it.element }
        if (targets.isEmpty()) return

        NavigationGutterIconBuilder
            .create(DjangoIcons.NAVIGATION_TEMPLATE)
            .setTargets(targets)
            .setTargetRenderer { DjangoNavigationTargetRenderer() }
            .setTooltipText(DjangoBundle.message("django.template.gutter.template.tooltip"))
            .setPopupTitle(DjangoBundle.message("django.template.gutter.template.popup.title"))
            .createLineMarkerInfo(element)
            .also(result::add)

    }

    private fun addBlockMarker(element: PsiElement, result: MutableCollection<in LineMarkerInfo<*>>) {
        val blockTag = element.parent as? DjangoTemplateBlockTag
            ?: return
        // Other children of the tag reach this method too, but only the block's name element gets
        // the icon.
        if (blockNameElement(blockTag) != element) return

        val reference = blockTag.reference as? DjangoTemplateBlockReference
            ?: return
        val parentBlocks = reference.multiResolve(false)
            .mapNotNull { it.element as? DjangoTemplateBlockTag }

        val resolver = DjangoTemplateResolver.getInstance(blockTag.project)
        val childOverrides = resolver.resolveChildBlocks(blockTag)

        // The same block can arrive from both lists. Keying on file URL plus offset, such as
        // base.html at offset 120, keeps one copy of it.
        val allTargets = (parentBlocks + childOverrides)
            .distinctBy { "${it.containingFile.virtualFile?.url}:${it.textOffset}" }

        if (allTargets.isEmpty()) return

        NavigationGutterIconBuilder
            .create(DjangoIcons.NAVIGATION_TEMPLATE)
            .setTargets(allTargets)
            .setTargetRenderer { DjangoNavigationTargetRenderer() }
            .setTooltipText(DjangoBundle.message("django.template.gutter.block.tooltip"))
            .setPopupTitle(DjangoBundle.message("django.template.gutter.block.popup.title"))
            .createLineMarkerInfo(element)
            .also(result::add)
    }
}
