// Stand-in for the IntelliJ platform's FileChooser: a Swing JFileChooser dialog that answers with the chosen
// local file as a VirtualFile (the host is not available here).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class FileChooser {
    private FileChooser() {
    }

    public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
        return chooseFile(descriptor, null, project, toSelect);
    }

    public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders()
            ? JFileChooser.FILES_AND_DIRECTORIES
            : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(!descriptor.isChooseFiles() || descriptor.getExtension() == null);
        if (descriptor.isChooseFiles()) {
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    VirtualFile virtualFile = toVirtualFile(file);
                    return virtualFile == null ? file.isDirectory() : descriptor.isFileVisible(virtualFile);
                }

                @Override
                public String getDescription() {
                    return descriptor.getExtension() != null ? "*." + descriptor.getExtension() : "Files";
                }
            };
            chooser.setFileFilter(filter);
        }
        if (descriptor.getDescription() != null) {
            chooser.setApproveButtonToolTipText(descriptor.getDescription());
            chooser.setToolTipText(descriptor.getDescription());
        }
        File start = null;
        if (toSelect != null) start = new File(toSelect.getPath());
        else if (project != null && project.getBasePath() != null) start = new File(project.getBasePath());
        if (start != null) {
            if (start.isDirectory() && !descriptor.isChooseFolders()) chooser.setCurrentDirectory(start);
            else chooser.setSelectedFile(start);
        }
        Component owner = parent != null ? parent : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        while (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            VirtualFile chosen = toVirtualFile(chooser.getSelectedFile());
            if (descriptor.isFileSelectable(chosen)) return chosen;
        }
        return null;
    }

    private static VirtualFile toVirtualFile(File file) {
        if (file == null) return null;
        return StandardFileSystems.local().refreshAndFindFileByPath(file.getAbsolutePath().replace(File.separatorChar, '/'));
    }
}
