// Stand-in for the IntelliJ platform's FileChooserDescriptorFactory (the host is not available here).
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
    private FileChooserDescriptorFactory() {
    }

    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true, false, false, false, false);
    }

    public static FileChooserDescriptor createSingleFileDescriptor() {
        return new FileChooserDescriptor(true, false, false, false, false, false);
    }

    public static FileChooserDescriptor createSingleFileDescriptor(String extension) {
        return createSingleFileDescriptor().withExtensionFilter(extension);
    }
}
