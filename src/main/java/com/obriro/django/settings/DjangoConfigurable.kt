/*
 * Builds and runs the Django settings page: one editable import-path combo box with a status label
 * per module, plus a template-support checkbox and a table of manual template roots. Edits in a
 * combo box set a provisional status by syntax and start a 300 ms debounced analysis. The analysis
 * runs as a non-blocking read action off the UI thread and hands results back to the UI thread,
 * where they fill candidate lists and final statuses. A generation counter discards results from
 * superseded runs, and the updatingUi flag keeps listeners quiet during programmatic edits. apply
 * persists valid values to DjangoProjectSettingsService and reparses open HTML templates that the
 * change affects.
 */
package com.obriro.django.settings

import com.obriro.django.DjangoBundle
import com.obriro.django.template.DjangoHtmlLanguageSubstitutor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.TableView
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.Timer
import javax.swing.event.DocumentEvent
import javax.swing.table.DefaultTableCellRenderer
import org.jetbrains.concurrency.CancellablePromise

/**
 * Implements Configurable.NoScroll because createComponent wraps its content in its own
 * JBScrollPane. All UI fields are built by createComponent and nulled or cleared by
 * disposeUIResources, so they are null or empty outside that window.
 */
class DjangoConfigurable(private val project: Project) : SearchableConfigurable, Configurable.NoScroll {
    companion object {
        const val ID = "com.obriro.django.settings"

        /**
         * The when is used as an expression over the enum with no else branch, so adding a status
         * without giving it a bundle key here fails to compile.
         */
        private val DjangoSettingsValidationStatus.messageKey: String
            get() = when (this) {
                DjangoSettingsValidationStatus.NOT_CONFIGURED -> "django.settings.status.not.configured"
                DjangoSettingsValidationStatus.CHECKING -> "django.settings.status.checking"
                DjangoSettingsValidationStatus.VALID -> "django.settings.status.valid"
                DjangoSettingsValidationStatus.INVALID_IMPORT_PATH -> "django.settings.status.invalid.import.path"
                DjangoSettingsValidationStatus.OUTSIDE_MODULE_ROOTS -> "django.settings.status.outside.module.roots"
                DjangoSettingsValidationStatus.MISSING_SETTINGS_MODULE -> "django.settings.status.missing.module"
                DjangoSettingsValidationStatus.UNKNOWN -> "django.settings.status.unknown"
            }
    }

    /**
     * Looked up through getInstance on every access rather than cached in a field.
     */
    private val settingsService: DjangoProjectSettingsService
        get() = DjangoProjectSettingsService.getInstance(project)

    /**
     * Internal and mutable so same-module code can swap in another analyzer before an analysis
     * starts. Its requiresSmartMode flag decides whether analysis waits for indexing to finish.
     */
    internal var analyzer: DjangoSettingsModuleAnalyzer = DefaultDjangoSettingsModuleAnalyzer()
    /**
     * Receives whether the result callback runs on the dispatch thread. It is called only for the
     * latest analysis generation, before any row is updated.
     */
    internal var analysisResultObserver: ((Boolean) -> Unit)? = null

    /**
     * selectionError is a sticky error from the file chooser. While it is set, apply does not save
     * that row and analysis does not overwrite its status. Typing in the row or reset clears it.
     */
    private data class ModuleRow(
        val module: Module,
        val comboBox: ComboBox<String>,
        val status: JBLabel,
        var selectionError: DjangoSettingsValidationStatus? = null,
    ) {
        /**
         * Reads the editor item, not the selected item, so typed but uncommitted text counts. A
         * null or non-string item becomes "" and whitespace is trimmed, so "  mysite.settings "
         * reads as "mysite.settings".
         */
        fun currentText(): String = (comboBox.editor.item as? String).orEmpty().trim()

        /**
         * Sets both editor and selection so they agree. Callers that must not trigger the
         * listeners wrap this call in updatingUi.
         */
        fun setText(value: String) {
            comboBox.editor.item = value
            comboBox.selectedItem = value
        }
    }

    /**
     * Non-null once createComponent has built the UI; later calls return this cached panel.
     */
    private var panel: JPanel? = null
    /**
     * Parent for expireWith on every analysis promise, so pending analyses expire when the UI is
     * disposed.
     */
    private var uiDisposable: Disposable? = null
    /**
     * Only the most recent promise is kept, and it is cancelled before a new one is started.
     */
    private var analysisPromise: CancellablePromise<*>? = null
    // Bumped for every analysis run; results of older runs are ignored.
    private var analysisGeneration = 0
    // Set while the UI is changed programmatically so listeners don't react.
    private var updatingUi = false
    /**
     * Single-shot debounce timer created by scheduleAnalysis and stopped by refreshAnalysis.
     */
    private var validationTimer: Timer? = null
    /**
     * Keyed by module name; a LinkedHashMap keeps the sorted insertion order. A later module with
     * the same name would replace the earlier entry.
     */
    private val rows = linkedMapOf<String, ModuleRow>()
    /**
     * Set by createTemplateRootsPanel, which must run before the panel DSL reads it with
     * requireNotNull.
     */
    private var templateSupportCheckBox: JBCheckBox? = null
    private var templateRootsModel: ListTableModel<DjangoTemplateRootState>? = null

    override fun getId(): String = ID

    override fun getDisplayName(): String = DjangoBundle.message("django.settings.display.name")

    /**
     * Idempotent: while a panel exists it is returned unchanged, and no second disposable or set
     * of rows is created.
     */
    override fun createComponent(): JComponent {
        panel?.let { return it }
        uiDisposable = Disposer.newDisposable("Django settings configurable UI")
        // Sorted by name so rows appear in a stable order.
        val modules = ModuleManager.getInstance(project)
            .modules
            .sortedBy { it.name }
        // Must come before the DSL block because it assigns templateSupportCheckBox, which the
        // block reads with requireNotNull.
        val templateRootsPanel = createTemplateRootsPanel()
        val content = panel {
            group(DjangoBundle.message("django.settings.modules.title")) {
                row {
                    comment(DjangoBundle.message("django.settings.description"))
                }
                if (modules.isEmpty()) {
                    row {
                        label(DjangoBundle.message("django.settings.no.modules"))
                    }
                } else {
                    modules.forEach { module -> addModuleRow(this, module) }
                }
            }
            group(DjangoBundle.message("django.settings.templates.title")) {
                row {
                    cell(requireNotNull(templateSupportCheckBox))
                }
                row {
                    comment(DjangoBundle.message("django.settings.templates.hint"))
                }
                row {
                    label(DjangoBundle.message("django.settings.templates.manual.title"))
                }
                row {
                    cell(templateRootsPanel)
                        .align(Align.FILL)
                }.resizableRow()
                row {
                    comment(DjangoBundle.message("django.settings.templates.order.hint"))
                }
            }.resizableRow()
        }.apply {
            border = JBUI.Borders.empty(10)
        }
        val rootPanel = JPanel(BorderLayout()).apply {
            add(
                JBScrollPane(content).apply {
                    border = JBUI.Borders.empty()
                },
                BorderLayout.CENTER,
            )
        }
        panel = rootPanel
        // Starts the first analysis once rows and uiDisposable exist, so statuses and candidates
        // fill in without any edit.
        refreshAnalysis()
        return rootPanel
    }

    /**
     * Persisted null compares as "". The template root lists are compared in order, so reordering
     * roots alone counts as a change.
     */
    override fun isModified(): Boolean =
        rows.values.any { row ->
            row.currentText() != (settingsService.activeSettingsModule(row.module).orEmpty())
        } ||
            templateSupportCheckBox?.isSelected != settingsService.isTemplateSupportEnabled ||
            currentTemplateRoots() != settingsService.templateRoots()

    override fun apply() {
        // Computed before anything is saved, because after saving the persisted values would equal
        // the editor text.
        val settingsModulesChanged = rows.values.any { row ->
            row.currentText() != settingsService.activeSettingsModule(row.module).orEmpty()
        }
        rows.values.forEach { row ->
            val selectionError = row.selectionError
            // A row with a chooser error is not saved. Its error is shown again and the other rows
            // still apply.
            if (selectionError != null) {
                setStatus(row, selectionError)
                return@forEach
            }
            val value = row.currentText()
            // Syntactically invalid text is not saved and apply does not throw; the persisted
            // value for that module stays as it was.
            if (value.isNotEmpty() && !DjangoPythonImportPath.isValid(value)) {
                setStatus(row, DjangoSettingsValidationStatus.INVALID_IMPORT_PATH)
                return@forEach
            }
            // An empty field is stored as null, which clears the module's setting.
            settingsService.setActiveSettingsModule(row.module, value.ifEmpty { null })
        }
        // Both previous values are captured before setTemplateConfiguration so the reparse step
        // can compare old and new.
        val previousTemplateSupportEnabled = settingsService.isTemplateSupportEnabled
        val previousTemplateRoots = settingsService.templateRoots()
        val templateSupportEnabled = templateSupportCheckBox?.isSelected ?: false
        settingsService.setTemplateConfiguration(templateSupportEnabled, currentTemplateRoots())
        reparseAffectedOpenTemplateFiles(
            previousEnabled = previousTemplateSupportEnabled,
            previousRoots = previousTemplateRoots,
            currentEnabled = templateSupportEnabled,
            currentRoots = settingsService.templateRoots(),
            settingsModulesChanged = settingsModulesChanged,
        )
        refreshAnalysis()
    }

    override fun reset() {
        // Set so the document and action listeners ignore the text changes below; one analysis
        // runs at the end instead of one per row.
        updatingUi = true
        try {
            rows.values.forEach { row ->
                row.selectionError = null
                val persistedValue = settingsService.activeSettingsModule(row.module).orEmpty()
                row.setText(persistedValue)
                // CHECKING is provisional for non-empty values and is replaced when
                // refreshAnalysis delivers results.
                setStatus(
                    row,
                    if (persistedValue.isEmpty()) {
                        DjangoSettingsValidationStatus.NOT_CONFIGURED
                    } else {
                        DjangoSettingsValidationStatus.CHECKING
                    },
                )
            }
            templateSupportCheckBox?.isSelected = settingsService.isTemplateSupportEnabled
            templateRootsModel?.items = settingsService.templateRoots().toMutableList()
        } finally {
            updatingUi = false
        }
        refreshAnalysis()
    }

    override fun disposeUIResources() {
        // Bumping the generation makes any callback still in flight fail its generation check and
        // do nothing.
        analysisGeneration++
        analysisPromise?.cancel()
        analysisPromise = null
        validationTimer?.stop()
        validationTimer = null
        // Disposing the parent expires the non-blocking read actions registered with expireWith.
        uiDisposable?.let(Disposer::dispose)
        uiDisposable = null
        rows.clear()
        templateSupportCheckBox = null
        templateRootsModel = null
        // With panel null, the next createComponent builds a fresh UI.
        panel = null
    }

    internal fun statusText(moduleName: String): String? =
        rows[moduleName]?.status?.text

    /**
     * Lists the analyzer candidates currently held by the combo box model, or an empty list if the
     * module has no row.
     */
    internal fun candidateValues(moduleName: String): List<String> =
        rows[moduleName]?.comboBox?.model?.let { model ->
            (0 until model.size).map { model.getElementAt(it) }
        }.orEmpty()

    internal fun moduleText(moduleName: String): String? = rows[moduleName]?.currentText()

    /**
     * Writes straight to the editor's text field without updatingUi, so the change goes through
     * the document listener like typing and schedules the debounced analysis.
     */
    internal fun typeModuleText(moduleName: String, value: String) {
        val editor = rows[moduleName]?.comboBox?.editor?.editorComponent as? JTextField ?: return
        editor.text = value
    }

    /**
     * Changes the UI only; nothing is persisted until apply.
     */
    internal fun setTemplateSupportEnabled(enabled: Boolean) {
        templateSupportCheckBox?.isSelected = enabled
    }

    internal fun setTemplateRoots(roots: List<DjangoTemplateRootState>) {
        templateRootsModel?.items = roots.toMutableList()
    }

    /**
     * A null import path means the chosen file could not be mapped. The row then gets a sticky
     * OUTSIDE_MODULE_ROOTS error and its text is left unchanged.
     */
    internal fun acceptSelectedFile(moduleName: String, importPath: String?) {
        val row = rows[moduleName] ?: return
        if (importPath == null) {
            row.selectionError = DjangoSettingsValidationStatus.OUTSIDE_MODULE_ROOTS
            setStatus(row, DjangoSettingsValidationStatus.OUTSIDE_MODULE_ROOTS)
        } else {
            row.selectionError = null
            // Guards both the document listener and the action listener, which setText's
            // selectedItem assignment also fires, then analysis runs once at once instead of after
            // the debounce.
            updatingUi = true
            try {
                row.setText(importPath)
            } finally {
                updatingUi = false
            }
            setStatus(row, DjangoSettingsValidationStatus.CHECKING)
            refreshAnalysis()
        }
    }

    private fun addModuleRow(container: Panel, module: Module) {
        val comboBox = ComboBox<String>().apply {
            isEditable = true
            toolTipText = DjangoBundle.message("django.settings.import.path.tooltip")
        }
        val status = JBLabel().setAllowAutoWrapping(true).setCopyable(true).apply {
            font = JBUI.Fonts.smallFont()
        }
        val row = ModuleRow(module, comboBox, status)
        rows[module.name] = row
        // Runs before the listeners are attached, so filling in the persisted value raises no
        // events.
        row.setText(settingsService.activeSettingsModule(module).orEmpty())

        (comboBox.editor.editorComponent as? JTextField)?.document?.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                if (updatingUi) return
                row.selectionError = null
                val value = row.currentText()
                setStatus(
                    row,
                    when {
                        value.isEmpty() -> DjangoSettingsValidationStatus.NOT_CONFIGURED
                        DjangoPythonImportPath.isValid(value) -> DjangoSettingsValidationStatus.CHECKING
                        else -> DjangoSettingsValidationStatus.INVALID_IMPORT_PATH
                    },
                )
                scheduleAnalysis()
            }
        })
        // Swing fires action events when an item is picked from the list or Enter is pressed in
        // the editor, so those cases analyze at once. Programmatic changes are skipped by the
        // flag.
        comboBox.addActionListener {
            if (!updatingUi) {
                refreshAnalysis()
            }
        }

        val browseButton = JButton(DjangoBundle.message("django.settings.browse")).apply {
            addActionListener {
                chooseSettingsFile(row)
            }
        }
        container.row(DjangoBundle.message("django.settings.module.label", module.name)) {
            cell(comboBox)
                .align(AlignX.FILL)
                .resizableColumn()
            cell(browseButton)
        }
        // An empty label places the status text in the field column under the combo box.
        container.row("") {
            cell(status)
                .align(AlignX.FILL)
        }
    }

    /**
     * Has side effects: it assigns templateSupportCheckBox and templateRootsModel, both seeded
     * from persisted settings.
     */
    private fun createTemplateRootsPanel(): JPanel {
        templateSupportCheckBox = JBCheckBox(
            DjangoBundle.message("django.settings.templates.enabled"),
            settingsService.isTemplateSupportEnabled,
        )
        val model = ListTableModel<DjangoTemplateRootState>(
            object : ColumnInfo<DjangoTemplateRootState, String>(
                DjangoBundle.message("django.settings.templates.directory.column"),
            ) {
                override fun valueOf(item: DjangoTemplateRootState): String {
                    return presentableRootPath(item.url)
                }
            },
            object : ColumnInfo<DjangoTemplateRootState, String>(
                DjangoBundle.message("django.settings.templates.module.column"),
            ) {
                override fun valueOf(item: DjangoTemplateRootState): String {
                    return item.moduleName
                }
            },
        )
        // The model holds its own mutable copy, so table edits do not reach the service until
        // apply.
        model.items = settingsService.templateRoots().toMutableList()
        templateRootsModel = model
        val table = TableView(model).apply {
            emptyText.text = DjangoBundle.message("django.settings.templates.empty")
            accessibleContext.accessibleName =
                DjangoBundle.message("django.settings.templates.manual.title")
            visibleRowCount = 5
            tableHeader.reorderingAllowed = false
            columnModel.getColumn(0).preferredWidth = JBUI.scale(420)
            columnModel.getColumn(1).preferredWidth = JBUI.scale(160)
            // The cell shows the possibly project-relative path, while the tooltip always shows
            // the full system-dependent path.
            columnModel.getColumn(0).cellRenderer = object : DefaultTableCellRenderer() {
                override fun getTableCellRendererComponent(
                    table: JTable,
                    value: Any?,
                    isSelected: Boolean,
                    hasFocus: Boolean,
                    row: Int,
                    column: Int,
                ): Component {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
                    toolTipText = FileUtil.toSystemDependentName(VfsUtilCore.urlToPath(model.getItem(row).url))
                    return this
                }
            }
        }
        return ToolbarDecorator.createDecorator(table)
            .setAddAction {
                chooseTemplateRoot(model)
            }
            .createPanel()
    }

    /**
     * Shows paths inside the project base relative to it and all others in full. With base
     * /work/proj, /work/proj/templates shows as "templates", while /work/other/t would give
     * "../other/t", which is rejected, so the full path is shown.
     */
    private fun presentableRootPath(url: String): String {
        val path = VfsUtilCore.urlToPath(url)
        val basePath = project.basePath
        val relative = basePath?.let { base ->
            FileUtil.getRelativePath(base, path, '/')
                ?.takeUnless { it == ".." || it.startsWith("../") }
        }
        return FileUtil.toSystemDependentName(relative ?: path)
    }

    /**
     * The folder's own module is used when it has one. Otherwise a single non-disposed module is
     * used directly, no modules means nothing is added, and several modules bring up a popup whose
     * callback adds the root later.
     */
    private fun chooseTemplateRoot(model: ListTableModel<DjangoTemplateRootState>) {
        val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
            .withTitle(DjangoBundle.message("django.settings.templates.chooser.title"))
            .withDescription(DjangoBundle.message("django.settings.templates.chooser.description"))
        val selected = FileChooser.chooseFile(descriptor, project, null) ?: return
        val owningModule = ModuleUtilCore.findModuleForFile(selected, project)
        if (owningModule != null) {
            addTemplateRoot(model, owningModule, selected)
            return
        }

        val candidates = ModuleManager.getInstance(project).modules
            .filterNot(Module::isDisposed)
        when (candidates.size) {
            1 -> addTemplateRoot(model, candidates.single(), selected)
            0 -> Unit
            else -> {
                JBPopupFactory.getInstance()
                    .createPopupChooserBuilder(candidates)
                    .setTitle(DjangoBundle.message("django.settings.templates.module.chooser.title"))
                    .setRenderer(SimpleListCellRenderer.create("") { module -> module.name })
                    .setItemChosenCallback { module ->
                        addTemplateRoot(model, module, selected)
                    }
                    .createPopup()
                    .showInFocusCenter()
            }
        }
    }

    /**
     * Roots already in the model, as judged by equals on module name and URL state, are not added
     * twice.
     */
    private fun addTemplateRoot(
        model: ListTableModel<DjangoTemplateRootState>,
        module: Module,
        selected: VirtualFile,
    ) {
        val root = DjangoTemplateRootState(
            module.name,
            selected.url,
        )
        if (root !in model.items) {
            model.addRow(root)
        }
    }

    /**
     * Returns a snapshot copy, or an empty list when no UI exists.
     */
    private fun currentTemplateRoots(): List<DjangoTemplateRootState> =
        templateRootsModel?.items?.toList().orEmpty()

    /**
     * A change of any settings module, or toggling template support, reparses every open .html
     * file. A change to the root list alone reparses only files under roots that were active
     * before or are active now.
     */
    private fun reparseAffectedOpenTemplateFiles(
        previousEnabled: Boolean,
        previousRoots: List<DjangoTemplateRootState>,
        currentEnabled: Boolean,
        currentRoots: List<DjangoTemplateRootState>,
        settingsModulesChanged: Boolean,
    ) {
        val settingsChangedGlobally = settingsModulesChanged || previousEnabled != currentEnabled
        if (!settingsChangedGlobally && previousRoots == currentRoots) return

        val openHtmlFiles = FileEditorManager.getInstance(project).openFiles.filter { file ->
            file.isValid && !file.isDirectory && file.extension.equals("html", ignoreCase = true)
        }
        if (openHtmlFiles.isEmpty()) return
        if (settingsChangedGlobally) {
            reloadFiles(openHtmlFiles)
            return
        }

        // Only roots from an enabled state count. If support is off both before and after, the set
        // is empty and nothing is reparsed. With support on throughout and roots [A] becoming [A,
        // B], files under A or B are reparsed.
        val affectedRootUrls = buildSet {
            if (previousEnabled) previousRoots.mapTo(this) { it.url }
            if (currentEnabled) currentRoots.mapTo(this) { it.url }
        }
        if (affectedRootUrls.isEmpty()) return
        val virtualFileManager = VirtualFileManager.getInstance()
        // URLs that no longer resolve to a valid directory are dropped.
        val affectedRoots = affectedRootUrls
            .mapNotNull(virtualFileManager::findFileByUrl)
            .filter { it.isValid && it.isDirectory }
        val affectedFiles = openHtmlFiles.filter { file ->
            affectedRoots.any { root -> VfsUtilCore.isAncestor(root, file, false) }
        }
        reloadFiles(affectedFiles)
    }

    private fun reloadFiles(files: List<VirtualFile>) {
        DjangoHtmlLanguageSubstitutor.reparseFiles(project, files)
    }

    /**
     * The descriptor only allows files with the py extension; cancelling the dialog does nothing.
     */
    private fun chooseSettingsFile(row: ModuleRow) {
        val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("py")
            .withTitle(DjangoBundle.message("django.settings.chooser.title"))
            .withDescription(DjangoBundle.message("django.settings.chooser.description"))
        val selectedFile = FileChooser.chooseFile(descriptor, project, null) ?: return
        analyzeSelectedFile(row, selectedFile)
    }

    /**
     * Bumps the generation, so any pending refreshAnalysis result is discarded in favor of this
     * one. The import path is applied only if no later run has started and the project is still
     * open.
     */
    private fun analyzeSelectedFile(row: ModuleRow, selectedFile: VirtualFile) {
        val disposable = uiDisposable ?: return
        val generation = ++analysisGeneration
        analysisPromise?.cancel()
        setStatus(row, DjangoSettingsValidationStatus.CHECKING)
        var promise = ReadAction.nonBlocking<String?> {
            analyzer.importPathForFile(row.module, selectedFile)
        }.expireWith(disposable)
        if (analyzer.requiresSmartMode) {
            promise = promise.inSmartMode(project)
        }
        analysisPromise = promise
            .finishOnUiThread(ModalityState.any()) { importPath ->
                if (generation == analysisGeneration && !project.isDisposed) {
                    acceptSelectedFile(row.module.name, importPath)
                }
            }
            .submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Requests are snapshotted on the UI thread as module plus trimmed text, or null when empty,
     * so the background read reads no Swing state. One read action analyzes every row.
     */
    private fun refreshAnalysis() {
        validationTimer?.stop()
        validationTimer = null
        // Without rows there is nothing to analyze, and without uiDisposable the UI is already
        // disposed.
        if (rows.isEmpty()) return
        val disposable = uiDisposable ?: return
        val generation = ++analysisGeneration
        analysisPromise?.cancel()

        val requests = rows.values.map { row ->
            row.module to row.currentText().takeIf(String::isNotEmpty)
        }
        var promise = ReadAction.nonBlocking<List<Pair<String, DjangoModuleSettingsAnalysis>>> {
            requests.map { (module, settingsModule) ->
                module.name to analyzer.analyze(module, settingsModule)
            }
        }.expireWith(disposable)
        // Waits for indexing to finish before running the analysis.
        if (analyzer.requiresSmartMode) {
            promise = promise.inSmartMode(project)
        }
        analysisPromise = promise
            .finishOnUiThread(ModalityState.any()) { results ->
                if (generation == analysisGeneration && !project.isDisposed) {
                    analysisResultObserver?.invoke(ApplicationManager.getApplication().isDispatchThread)
                    results.forEach { (moduleName, analysis) ->
                        val row = rows[moduleName] ?: return@forEach
                        if (row.module.isDisposed) return@forEach
                        // Candidates are always refreshed, even when the status below is not
                        // applied.
                        updateCandidates(row, analysis.candidates)
                        if (row.selectionError == null) {
                            val currentInput = row.currentText()
                            // For example, if "a.b" was analyzed but the field now reads "a.bc",
                            // candidates update but the status waits for the next run. A missing
                            // request reads as "", matching an empty field.
                            val analyzedInput = requests.firstOrNull { it.first.name == moduleName }?.second.orEmpty()
                            // Only apply results that still match what the user has typed.
                            if (currentInput == analyzedInput) {
                                setStatus(row, analysis.status)
                                setTemplateRootDetection(row, analysis)
                            }
                        }
                    }
                }
            }
            .submit(AppExecutorUtil.getAppExecutorService())
    }

    private fun scheduleAnalysis() {
        validationTimer?.stop()
        // Restarted on every edit, so a burst of keystrokes yields one analysis 300 ms after the
        // last one. A Swing Timer fires on the dispatch thread.
        validationTimer = Timer(300) { refreshAnalysis() }.apply {
            isRepeats = false
            start()
        }
    }

    /**
     * Replacing the model would change the editor text, so the text is saved and restored.
     * updatingUi stops that restore from starting another analysis, which would loop.
     */
    private fun updateCandidates(row: ModuleRow, candidates: List<String>) {
        val currentText = row.currentText()
        updatingUi = true
        try {
            row.comboBox.model = DefaultComboBoxModel(candidates.toTypedArray())
            row.setText(currentText)
        } finally {
            updatingUi = false
        }
    }

    private fun setStatus(row: ModuleRow, status: DjangoSettingsValidationStatus) {
        row.status.text = DjangoBundle.message(status.messageKey)
        // Clearing the tooltip keeps a detection tooltip from an earlier result from lingering
        // under a new status.
        row.status.toolTipText = null
        row.status.foreground = when (status) {
            DjangoSettingsValidationStatus.INVALID_IMPORT_PATH,
            DjangoSettingsValidationStatus.OUTSIDE_MODULE_ROOTS,
            DjangoSettingsValidationStatus.MISSING_SETTINGS_MODULE -> JBColor.RED
            // JBColor takes a light-theme and a dark-theme color; error statuses are red and all
            // others not listed are gray.
            DjangoSettingsValidationStatus.VALID -> JBColor(0x357A38, 0x6AAB73)
            else -> JBColor.GRAY
        }
    }

    /**
     * Runs only for VALID results and refines the status text. Unresolved template-root
     * expressions take precedence over a detected count; otherwise the VALID text stays.
     */
    private fun setTemplateRootDetection(
        row: ModuleRow,
        analysis: DjangoModuleSettingsAnalysis,
    ) {
        if (analysis.status != DjangoSettingsValidationStatus.VALID) return
        val detectedRoots = analysis.detectedTemplateRootUrls
        row.status.text = when {
            analysis.hasUnresolvedTemplateRootExpressions ->
                DjangoBundle.message("django.settings.status.valid.templates.manual.required")
            detectedRoots.isNotEmpty() ->
                DjangoBundle.message("django.settings.status.valid.templates.detected", detectedRoots.size)
            else -> row.status.text
        }
        // The tooltip lists each detected root URL, one per line. The tooltip is set whenever
        // roots were found, even when the manual-required text is shown.
        if (detectedRoots.isNotEmpty()) {
            row.status.toolTipText = detectedRoots.joinToString(
                separator = "<br>",
                prefix = "<html>",
                postfix = "</html>",
            ) { url ->
                DjangoBundle.message(
                    "django.settings.templates.detected.presentation",
                    StringUtil.escapeXmlEntities(row.currentText()),
                    StringUtil.escapeXmlEntities(url),
                )
            }
        }
    }
}
