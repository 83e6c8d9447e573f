// Stand-in for the IntelliJ platform's VfsUtilCore (the host is not available here). The jar's trimmed copy lacks
// urlToPath, so the whole class is written here: every member the jar's classes or the plug-in call.
package com.intellij.openapi.vfs;

import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Processor;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VfsUtilCore {
    private static final String PROTOCOL_DELIMITER = "://";

    public VfsUtilCore() {
    }

    /** Whether {@code ancestor} is a parent (or, unless {@code strict}, the same file) of {@code file}. */
    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        VirtualFile parent = strict ? file.getParent() : file;
        while (parent != null) {
            if (parent.equals(ancestor)) return true;
            parent = parent.getParent();
        }
        return false;
    }

    public static boolean isUnder(VirtualFile file, Set<? extends VirtualFile> roots) {
        if (roots == null || roots.isEmpty()) return false;
        for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
            if (roots.contains(parent)) return true;
        }
        return false;
    }

    public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
        return getRelativePath(file, ancestor, '/');
    }

    /** The path of {@code file} below {@code ancestor} joined with {@code separator}; null if it is not below it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
        if (!file.getFileSystem().equals(ancestor.getFileSystem())) return null;
        List<String> names = new ArrayList<>();
        VirtualFile current = file;
        while (current != null && !current.equals(ancestor)) {
            names.add(current.getName());
            current = current.getParent();
        }
        if (current == null) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = names.size() - 1; i >= 0; i--) {
            builder.append(names.get(i));
            if (i > 0) builder.append(separator);
        }
        return builder.toString();
    }

    /** The path from {@code src} to {@code dst} with ".." steps, or null when they share no ancestor. */
    public static String findRelativePath(VirtualFile src, VirtualFile dst, char separatorChar) {
        if (!src.getFileSystem().equals(dst.getFileSystem())) return null;
        if (!src.isDirectory()) {
            src = src.getParent();
            if (src == null) return null;
        }
        VirtualFile common = getCommonAncestor(src, dst);
        if (common == null) return null;
        StringBuilder builder = new StringBuilder();
        for (VirtualFile current = src; !current.equals(common); current = current.getParent()) {
            builder.append("..").append(separatorChar);
        }
        String down = getRelativePath(dst, common, separatorChar);
        builder.append(down == null ? "" : down);
        return builder.toString();
    }

    public static VirtualFile getVirtualFileForJar(VirtualFile entryVFile) {
        if (entryVFile == null) return null;
        String path = entryVFile.getPath();
        int separator = path.indexOf("!/");
        if (separator < 0) return null;
        return StandardFileSystems.local().findFileByPath(path.substring(0, separator));
    }

    public static VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile toDir) throws IOException {
        return copyFile(requestor, file, toDir, file.getName());
    }

    public static VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile toDir, String newName) throws IOException {
        VirtualFile newChild = toDir.createChildData(requestor, newName);
        newChild.setBinaryContent(file.contentsToByteArray());
        return newChild;
    }

    public static InputStream byteStreamSkippingBOM(byte[] buf, VirtualFile file) throws IOException {
        return inputStreamSkippingBOM(new ByteArrayInputStream(buf), file);
    }

    /** Skips a UTF-8/UTF-16 byte order mark at the start of the stream, remembering it on the file. */
    public static InputStream inputStreamSkippingBOM(InputStream stream, VirtualFile file) throws IOException {
        PushbackInputStream pushback = new PushbackInputStream(stream, 3);
        byte[] head = new byte[3];
        int read = 0;
        while (read < 3) {
            int n = pushback.read(head, read, 3 - read);
            if (n < 0) break;
            read += n;
        }
        byte[] bytes = Arrays.copyOf(head, read);
        byte[] bom = null;
        if (CharsetToolkit.hasUTF8Bom(bytes)) bom = CharsetToolkit.UTF8_BOM;
        else if (CharsetToolkit.hasUTF16LEBom(bytes)) bom = CharsetToolkit.UTF16LE_BOM;
        else if (CharsetToolkit.hasUTF16BEBom(bytes)) bom = CharsetToolkit.UTF16BE_BOM;
        int skip = bom == null ? 0 : bom.length;
        if (bom != null && file != null) file.setBOM(bom);
        if (read > skip) pushback.unread(bytes, skip, read - skip);
        return pushback;
    }

    public static OutputStream outputStreamAddingBOM(OutputStream stream, VirtualFile file) throws IOException {
        byte[] bom = file.getBOM();
        if (bom != null) stream.write(bom);
        return stream;
    }

    public static boolean iterateChildrenRecursively(VirtualFile root, VirtualFileFilter filter, ContentIterator iterator) {
        return iterateChildrenRecursively(root, filter, iterator, new VirtualFileVisitor.Option[0]);
    }

    /** Visits {@code root} and its descendants accepted by {@code filter}; stops and answers false when the iterator does. */
    public static boolean iterateChildrenRecursively(VirtualFile root, VirtualFileFilter filter, ContentIterator iterator,
                                                     VirtualFileVisitor.Option... options) {
        final class Stop extends RuntimeException {
            Stop() {
                super(null, null, false, false);
            }
        }
        try {
            visitChildrenRecursively(root, new VirtualFileVisitor<Void>(options) {
                @Override
                public Result visitFileEx(VirtualFile file) {
                    if (filter != null && !filter.accept(file)) return SKIP_CHILDREN;
                    if (!iterator.processFile(file)) throw new Stop();
                    return CONTINUE;
                }
            });
            return true;
        } catch (Stop stop) {
            return false;
        }
    }

    /** Depth-first walk honouring the visitor's options, results (skip children, skip to a parent) and values. */
    @SuppressWarnings("unchecked")
    public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor)
        throws VirtualFileVisitor.VisitorException {
        boolean pushed = false;
        try {
            boolean visited = visitor.allowVisitFile(file);
            if (visited) {
                VirtualFileVisitor.Result result = visitor.visitFileEx(file);
                if (result.skipChildren) return result;
            }
            if (visitor.allowVisitChildren(file) && !visitor.depthLimitReached()) {
                Iterable<VirtualFile> children = visitor.getChildrenIterable(file);
                if (children == null) children = Arrays.asList(file.getChildren());
                visitor.saveValue();
                pushed = true;
                for (VirtualFile child : children) {
                    VirtualFileVisitor.Result result = visitChildrenRecursively(child, visitor);
                    if (result.skipToParent != null && !result.skipToParent.equals(child)) return result;
                }
            }
            if (visited) visitor.afterChildrenVisited(file);
            return VirtualFileVisitor.CONTINUE;
        } finally {
            visitor.restoreValue(pushed);
        }
    }

    public static byte[] loadNBytes(VirtualFile file, int maxLength) throws IOException {
        try (InputStream stream = file.getInputStream()) {
            return stream.readNBytes(maxLength);
        }
    }

    public static VirtualFile[] toVirtualFileArray(Collection<? extends VirtualFile> files) {
        return files.isEmpty() ? VirtualFile.EMPTY_ARRAY : files.toArray(VirtualFile.EMPTY_ARRAY);
    }

    public static File virtualToIoFile(VirtualFile file) {
        return new File(FileUtil.toSystemDependentName(file.getPath()));
    }

    public static boolean processFilesRecursively(VirtualFile root, Processor<? super VirtualFile> processor) {
        List<VirtualFile> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            VirtualFile file = queue.remove(queue.size() - 1);
            if (!processor.process(file)) return false;
            if (file.isDirectory()) {
                VirtualFile[] children = file.getChildren();
                for (int i = children.length - 1; i >= 0; i--) queue.add(children[i]);
            }
        }
        return true;
    }

    public static VirtualFile getCommonAncestor(VirtualFile file1, VirtualFile file2) {
        if (!file1.getFileSystem().equals(file2.getFileSystem())) return null;
        for (VirtualFile parent = file1; parent != null; parent = parent.getParent()) {
            if (isAncestor(parent, file2, false)) return parent;
        }
        return null;
    }

    public static boolean pathEqualsTo(VirtualFile file, String path) {
        String normalized = FileUtil.toSystemIndependentName(path);
        while (normalized.length() > 1 && normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
        return file.getPath().equals(normalized) || (file.getFileSystem().isCaseSensitive() ? false : file.getPath().equalsIgnoreCase(normalized));
    }

    public static VirtualFile getRootFile(VirtualFile file) {
        while (file.getParent() != null) file = file.getParent();
        return file;
    }

    public static VirtualFileSet createCompactVirtualFileSet() {
        return VirtualFileSetFactory.getInstance().createCompactVirtualFileSet();
    }

    public static VirtualFileSet createCompactVirtualFileSet(Collection<? extends VirtualFile> files) {
        return VirtualFileSetFactory.getInstance().createCompactVirtualFileSet(files);
    }

    /** "file:///a/b" -> "/a/b": the part of a VFS URL after the protocol. */
    public static String urlToPath(String url) {
        if (url == null) return "";
        int index = url.indexOf(PROTOCOL_DELIMITER);
        return index < 0 ? url : url.substring(index + PROTOCOL_DELIMITER.length());
    }
}
