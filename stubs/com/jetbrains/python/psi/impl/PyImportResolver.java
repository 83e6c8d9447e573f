// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finding modules: a dotted name is looked up in the source roots of the module holding the importing file
 * (its content roots when it has no source roots), then in the library roots of its SDK; a relative name from the
 * importing file's package. In a directory a package (with __init__.py) wins over a module file, which wins over a
 * namespace directory.
 */
public final class PyImportResolver {
    public static final String INIT_FILE = "__init__.py";

    private PyImportResolver() {
    }

    public static @NotNull QualifiedName qualifiedNameOf(@NotNull PyReferenceExpression reference) {
        List<String> components = new ArrayList<>();
        PyExpression current = reference;
        while (current instanceof PyReferenceExpression part) {
            String name = part.getReferencedName();
            if (name == null) break;
            components.add(name);
            current = part.getQualifier();
        }
        Collections.reverse(components);
        return QualifiedName.fromComponents(components);
    }

    /** The files (or namespace directories) a module name stands for, the first being the one Python would import. */
    public static @NotNull List<PsiElement> resolveModule(@Nullable QualifiedName name, @NotNull PsiElement context, int relativeLevel) {
        PsiFile file = context.getContainingFile();
        if (file == null) return List.of();
        file = file.getOriginalFile();
        List<PsiElement> results = new ArrayList<>();
        if (relativeLevel > 0) {
            PsiDirectory directory = file.getContainingDirectory();
            for (int i = 1; i < relativeLevel && directory != null; i++) directory = directory.getParentDirectory();
            if (directory == null) return List.of();
            if (name == null || name.getComponentCount() == 0) {
                PsiFile init = directory.findFile(INIT_FILE);
                results.add(init instanceof PyFile ? init : directory);
                return results;
            }
            PsiElement found = descend(directory, name.getComponents());
            if (found != null) results.add(found);
            return results;
        }
        if (name == null || name.getComponentCount() == 0) return List.of();
        PsiManager manager = file.getManager();
        for (VirtualFile root : importRoots(file)) {
            PsiDirectory directory = manager.findDirectory(root);
            if (directory == null) continue;
            PsiElement found = descend(directory, name.getComponents());
            if (found != null && !results.contains(found)) results.add(found);
        }
        return results;
    }

    private static @Nullable PsiElement descend(PsiDirectory directory, List<String> components) {
        for (int i = 0; i < components.size() - 1; i++) {
            directory = directory.findSubdirectory(components.get(i));
            if (directory == null) return null;
        }
        return submodule(directory, components.get(components.size() - 1));
    }

    /** The module or package of that name in the directory: package/__init__.py, then name.py, then a namespace directory. */
    public static @Nullable PsiElement submodule(@NotNull PsiDirectory directory, @NotNull String name) {
        PsiDirectory subdirectory = directory.findSubdirectory(name);
        if (subdirectory != null) {
            PsiFile init = subdirectory.findFile(INIT_FILE);
            if (init instanceof PyFile) return init;
        }
        PsiFile module = directory.findFile(name + ".py");
        if (module instanceof PyFile) return module;
        return subdirectory;
    }

    /** The roots imports are looked up in for a file: its module's source roots, then the SDK's library roots. */
    public static @NotNull List<VirtualFile> importRoots(@NotNull PsiFile file) {
        Project project = file.getProject();
        VirtualFile virtualFile = file.getVirtualFile();
        Module module = virtualFile == null ? null : ModuleUtilCore.findModuleForFile(virtualFile, project);
        Set<VirtualFile> roots = new LinkedHashSet<>();
        if (module != null) {
            roots.addAll(moduleRoots(module));
        } else {
            for (Module candidate : ModuleManager.getInstance(project).getModules()) roots.addAll(moduleRoots(candidate));
        }
        if (roots.isEmpty() && virtualFile != null && virtualFile.getParent() != null) roots.add(virtualFile.getParent());
        return new ArrayList<>(roots);
    }

    private static List<VirtualFile> moduleRoots(Module module) {
        List<VirtualFile> roots = new ArrayList<>();
        ModuleRootManager manager = ModuleRootManager.getInstance(module);
        VirtualFile[] sources = manager.getSourceRoots();
        roots.addAll(List.of(sources.length > 0 ? sources : manager.getContentRoots()));
        Sdk sdk = manager.getSdk();
        if (sdk != null) {
            roots.addAll(List.of(sdk.getRootProvider().getFiles(OrderRootType.CLASSES)));
            roots.addAll(List.of(sdk.getRootProvider().getFiles(OrderRootType.SOURCES)));
        }
        return roots;
    }

    /** The shortest dotted name the file can be imported as from the module's roots. */
    public static @Nullable String importableName(@NotNull Module module, @NotNull VirtualFile file) {
        return shortestName(moduleRoots(module), file);
    }

    /** The dotted name of a module file (or package directory) under the roots of the project's modules. */
    public static @Nullable String moduleName(@NotNull PsiElement fileOrDirectory) {
        VirtualFile file = fileOrDirectory instanceof PsiFile psiFile ? psiFile.getOriginalFile().getVirtualFile()
                : fileOrDirectory instanceof PsiDirectory directory ? directory.getVirtualFile() : null;
        if (file == null) return null;
        List<VirtualFile> roots = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(fileOrDirectory.getProject()).getModules()) roots.addAll(moduleRoots(module));
        return shortestName(roots, file);
    }

    private static @Nullable String shortestName(List<VirtualFile> roots, VirtualFile file) {
        String best = null;
        for (VirtualFile root : roots) {
            if (!VfsUtilCore.isAncestor(root, file, false)) continue;
            String relative = VfsUtilCore.getRelativePath(file, root, '/');
            if (relative == null) continue;
            String name = dottedName(relative, file.isDirectory());
            if (name != null && (best == null || name.length() < best.length())) best = name;
        }
        return best;
    }

    private static @Nullable String dottedName(String relativePath, boolean directory) {
        String path = relativePath;
        if (!directory) {
            if (path.endsWith("/" + INIT_FILE)) path = path.substring(0, path.length() - INIT_FILE.length() - 1);
            else if (path.endsWith(".py")) path = path.substring(0, path.length() - 3);
            else if (path.endsWith(".pyi")) path = path.substring(0, path.length() - 4);
            else return null;
        }
        if (path.isEmpty() || path.equals(INIT_FILE)) return null;
        return path.replace('/', '.');
    }
}
