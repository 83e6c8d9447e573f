// Stand-in for the Python plug-in's PythonSdkUtil (the host is not available here).
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

import java.nio.file.Path;

public final class PythonSdkUtil {
    private PythonSdkUtil() {
    }

    /** An SDK is a Python one when its home is a python interpreter (python, python3, python3.11, ...). */
    public static boolean isPythonSdk(Sdk sdk) {
        // Judged by the home's file name here; the plug-in checks the SDK's type.
        String home = sdk.getHomePath();
        if (home == null || home.isBlank()) return false;
        Path fileName = Path.of(home).getFileName();
        return fileName != null && fileName.toString().matches("(?i)python[0-9.]*(\\.exe)?");
    }
}
