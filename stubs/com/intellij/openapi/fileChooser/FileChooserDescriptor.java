// Stand-in for the IntelliJ platform's FileChooserDescriptor (what a file chooser may pick; the host is not
// available here).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private final boolean chooseMultiple;
    private String extension;
    private String title = "Select Path";
    private String description;
    private Condition<? super VirtualFile> fileFilter;

    /**
     * chooseJars, chooseJarsAsFiles and chooseJarContents are ignored in this stub, whereas the
     * platform's descriptor keeps them and uses them to decide whether jar files and jar contents
     * can be chosen.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                                 boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
        this.chooseMultiple = chooseMultiple;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isChooseMultiple() {
        return chooseMultiple;
    }

    public String getExtension() {
        return extension;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public FileChooserDescriptor withExtensionFilter(String extension) {
        this.extension = extension;
        return this;
    }

    public FileChooserDescriptor withTitle(String title) {
        this.title = title;
        return this;
    }

    public FileChooserDescriptor withDescription(String description) {
        this.description = description;
        return this;
    }

    public FileChooserDescriptor withFileFilter(Condition<? super VirtualFile> filter) {
        this.fileFilter = filter;
        return this;
    }

    /** Whether the file may be shown: folders always, files when files are chosen and they pass the filters. */
    public boolean isFileVisible(VirtualFile file) {
        if (file.isDirectory()) return true;
        if (!chooseFiles) return false;
        if (extension != null && !extension.equalsIgnoreCase(file.getExtension())) return false;
        return fileFilter == null || fileFilter.value(file);
    }

    /** Whether the file may be chosen. */
    public boolean isFileSelectable(VirtualFile file) {
        if (file == null) return false;
        if (file.isDirectory()) return chooseFolders;
        return isFileVisible(file);
    }
}
