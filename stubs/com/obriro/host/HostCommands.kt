// Stand-in for the IDE's editor features (the host is not available here): inspections with their quick
// fixes, go to declaration, find usages and gutter markers, run on the plug-in's registered extensions.
package com.obriro.host

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.Language
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.database.util.DasUtil
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.obriro.django.elements.orm.DjangoTableNames
import com.obriro.django.elements.view.DjangoOrmReferenceUtil
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

/** "path:line: text" of an element, as a usages or navigation list shows it. */
fun where(project: Project, element: PsiElement): String {
    val file = element.containingFile ?: return "?"
    val path = file.virtualFile?.path?.removePrefix(project.basePath!! + "/") ?: file.name
    val document = file.viewProvider.document ?: return "$path: ${element.text}"
    val line = document.getLineNumber(element.textOffset)
    val text = document.charsSequence.subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)).toString().trim()
    return if (element is PsiFile) "$path:1" else "$path:${line + 1}: $text"
}

/** Every problem the registered inspections report on the file, with its short name. */
fun problems(project: Project, path: String): List<Pair<String, ProblemDescriptor>> {
    val psiFile = Host.openInEditor(project, path)
    val found = mutableListOf<Pair<String, ProblemDescriptor>>()
    SwingUtilities.invokeAndWait {
        for (extension in Host.extensions("com.intellij.localInspection")) {
            val tool = extension.instance<LocalInspectionTool>()
            for (file in psiFile.viewProvider.allFiles) {
                // Problems are collected with isOnTheFly false, as a batch inspection run collects
                // them, while the editor runs inspections on the fly. Each registered tool also
                // runs on every file of the view provider, whatever language its declaration
                // names, where the IDE runs a tool only on files of its language.
                val holder = ProblemsHolder(file, false)
                val visitor = tool.buildVisitor(holder, false)
                file.accept(object : PsiRecursiveElementWalkingVisitor() {
                    override fun visitElement(element: PsiElement) {
                        element.accept(visitor)
                        super.visitElement(element)
                    }
                })
                holder.results.forEach { found += extension["shortName"]!! to it }
            }
        }
    }
    return found
}

fun inspect(project: Project, path: String): String = buildString {
    var number = 0
    for ((name, problem) in problems(project, path)) {
        val range = problem.textRange
        appendLine("$name [${range.startOffset}, ${range.endOffset}) '${problem.psiElement.containingFile.text.substring(range.startOffset, range.endOffset)}': ${problem.descriptionTemplate}")
        problem.fixes?.forEach { appendLine("  fix ${++number}: ${it.name}") }
    }
}

/** Applies fix [number] of [inspect]'s list; a chooser it opens is answered with [choice] (1-based) when given. */
fun fix(project: Project, path: String, number: Int, choice: Int?): String = buildString {
    val (problem, fix) = problems(project, path).flatMap { (_, problem) -> problem.fixes.orEmpty().map { problem to it } }[number - 1]
    appendLine("applying: ${fix.name}")
    SwingUtilities.invokeAndWait {
        if (fix.startInWriteAction()) {
            WriteCommandAction.runWriteCommandAction(project, fix.name, null, { fix.applyFix(project, problem) }, problem.psiElement.containingFile)
        } else {
            fix.applyFix(project, problem)
        }
    }
    val editors = FileEditorManager.getInstance(project)
    val opened = editors.openFiles.size
    fun settle() {
        repeat(30) { if (JBPopup.getLastShown() != null || editors.openFiles.size > opened) return; Thread.sleep(100) }
    }
    settle()
    JBPopup.getLastShown()?.let { popup ->
        popup.items.forEachIndexed { index, item -> appendLine("  choice ${index + 1}: $item") }
        if (choice != null) {
            SwingUtilities.invokeAndWait { popup.choose(choice - 1) }
            settle()
        }
    }
    SwingUtilities.invokeAndWait { }
    appendLine("--- $path now:")
    append(Files.readString(Path.of(project.basePath!!, path)))
}

private fun referencesAt(file: PsiFile, offset: Int): List<PsiReference> {
    val reference = file.viewProvider.findReferenceAt(offset) ?: return emptyList()
    return if (reference is PsiMultiReference) reference.references.toList() else listOf(reference)
}

/** Go to declaration: each reference at the offset and where it resolves. */
fun goto(project: Project, path: String, offset: Int): String = buildString {
    for (reference in referencesAt(Host.openInEditor(project, path), offset)) {
        val targets = (reference as? PsiPolyVariantReference)?.multiResolve(false)?.mapNotNull { it.element } ?: listOfNotNull(reference.resolve())
        appendLine("${reference.javaClass.simpleName} '${reference.rangeInElement.substring(reference.element.text)}' -> ${targets.size}")
        targets.forEach { appendLine("    " + where(project, it)) }
    }
}

/** Find usages of the Python string, target or function at the offset. */
fun usages(project: Project, path: String, offset: Int): String = buildString {
    val leaf = Host.openInEditor(project, path).findElementAt(offset)
    val target = PsiTreeUtil.getParentOfType(leaf, PyStringLiteralExpression::class.java, PyTargetExpression::class.java, PyFunction::class.java)
        ?: error("no Python string, target or function at $offset")
    appendLine("usages of ${target.text}")
    ReferencesSearch.search(target).findAll().forEach { appendLine("    " + where(project, it.element) + " [" + it.rangeInElement.substring(it.element.text) + "]") }
}

/** The gutter markers of the registered providers on the file. */
fun markers(project: Project, path: String): String = buildString {
    val file = Host.openInEditor(project, path)
    for (extension in Host.extensions("com.intellij.codeInsight.lineMarkerProvider")) {
        val root = file.viewProvider.getPsi(Language.findLanguageByID(extension["language"]) ?: continue) ?: continue
        val provider = extension.instance<LineMarkerProvider>()
        val elements = PsiTreeUtil.collectElements(root) { true }.toList()
        val result = mutableListOf<LineMarkerInfo<*>>()
        elements.mapNotNullTo(result) { provider.getLineMarkerInfo(it) }
        provider.collectSlowLineMarkers(elements, result)
        for (info in result) {
            appendLine("marker at ${where(project, info.element!!)}: ${info.lineMarkerTooltip}")
            if (info is RelatedItemLineMarkerInfo<*>) info.targets.forEach { appendLine("    ${info.getTargetText(it)} @ ${where(project, it)}") }
        }
    }
}

/** Rename through the reference at the offset: its element's text takes [newName]; the file is written back. */
fun rename(project: Project, path: String, offset: Int, newName: String): String = buildString {
    val file = Host.openInEditor(project, path)
    val reference = referencesAt(file, offset).firstOrNull() ?: error("no reference at $offset")
    appendLine("renaming ${reference.javaClass.simpleName} '${reference.rangeInElement.substring(reference.element.text)}' to '$newName'")
    SwingUtilities.invokeAndWait {
        // Only handleElementRename on this one reference is called. The IDE's rename refactoring
        // renames the declaration itself and updates every reference found to it.
        WriteCommandAction.runWriteCommandAction(project, "Rename", null, { reference.handleElementRename(newName) }, file)
    }
    appendLine("--- $path now:")
    append(Files.readString(Path.of(project.basePath!!, path)))
}

/** The table name of the model class at the offset, and the tables of that name in the module's data source. */
fun tables(project: Project, path: String, offset: Int): String = buildString {
    val modelClass = PsiTreeUtil.getParentOfType(Host.openInEditor(project, path).findElementAt(offset), PyClass::class.java)
        ?: error("no class at $offset")
    val name = DjangoTableNames.of(modelClass)
    appendLine("table name: $name")
    val dataSource = DjangoOrmReferenceUtil.getDataSource(modelClass)
    if (dataSource == null) appendLine("no data source")
    dataSource?.let { DjangoOrmReferenceUtil.getTables(it, DjangoOrmReferenceUtil.getSchemaName(modelClass)) }.orEmpty()
        .filter { it.name.equals(name, ignoreCase = true) }
        .forEach { appendLine("    ${dataSource!!.name} / ${DasUtil.getSchema(it)} / ${it.name}") }
}
