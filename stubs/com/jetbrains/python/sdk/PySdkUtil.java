// Stand-in for the Python plug-in's PySdkUtil (the host is not available here).
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PySdkUtil {
    private PySdkUtil() {
    }

    /**
     * The environment a virtual environment's activate script would set: VIRTUAL_ENV and its bin directory
     * first on PATH. Empty when the SDK's interpreter does not belong to a virtual environment.
     */
    public static Map<String, String> activateVirtualEnv(Sdk sdk) {
        // Read from pyvenv.cfg two folders up here; the plug-in runs the activate script to get
        // this.
        Map<String, String> environment = new LinkedHashMap<>();
        String home = sdk.getHomePath();
        if (home == null) return environment;
        Path bin = Path.of(home).toAbsolutePath().getParent();
        Path root = bin == null ? null : bin.getParent();
        if (root == null || !Files.isRegularFile(root.resolve("pyvenv.cfg"))) return environment;
        environment.put("VIRTUAL_ENV", root.toString());
        String path = System.getenv("PATH");
        environment.put("PATH", path == null || path.isEmpty() ? bin.toString() : bin + File.pathSeparator + path);
        return environment;
    }
}
