// Stand-in for the IntelliJ platform's FileEditorManager (the host is not available here): there are no editor
// tabs, so it keeps the per-project list of files opened through it, in opening order.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FileEditorManager {
    private static final Map<Project, FileEditorManager> INSTANCES = new WeakHashMap<>();

    private final List<VirtualFile> openFiles = new ArrayList<>();

    public static FileEditorManager getInstance(Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, p -> new FileEditorManager());
        }
    }

    public synchronized VirtualFile[] getOpenFiles() {
        openFiles.removeIf(file -> !file.isValid());
        return openFiles.toArray(VirtualFile.EMPTY_ARRAY);
    }

    /** Opens the file (moves it last when already open) and says so on the console, which stands for the editor. */
    public synchronized void openFile(VirtualFile file, boolean focusEditor) {
        // focusEditor is ignored and no editors are returned, unlike IntelliJ's openFile.
        openFiles.remove(file);
        openFiles.add(file);
        System.out.println("Opened in editor: " + file.getPath());
    }
}
