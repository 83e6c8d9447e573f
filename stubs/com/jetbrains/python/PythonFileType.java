// Stand-in for the Python plug-in's file type (the host is not available here).
package com.jetbrains.python;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class PythonFileType extends LanguageFileType {
    public static final PythonFileType INSTANCE = new PythonFileType();

    private PythonFileType() {
        super(PythonLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "Python";
    }

    @Override
    public @NotNull String getDescription() {
        return "Python";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "py";
    }

    @Override
    public Icon getIcon() {
        // Returns null, unlike the plug-in's file type, which shows the Python file icon.
        return null;
    }
}
