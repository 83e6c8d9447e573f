// Stand-in for the IntelliJ platform core's CoreLocalVirtualFile (the host is not available here; the jar's copy is
// read-only and caches a directory's children). A file of the local disk as it is now: it lists children and reads
// attributes from the disk on each call, and it is writable, so files and folders can be created and written.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VFileProperty;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Every attribute is read from the disk at the call, so once the file is deleted getLength and
 * getTimeStamp give -1, isDirectory gives false (unless the object was made as a parent), and
 * getChildren gives an empty array.
 */
public class CoreLocalVirtualFile extends VirtualFile {
  private final CoreLocalFileSystem myFileSystem;
  private final Path myFile;
  /** Known to be a directory (this file was reached as some file's parent), so the disk need not be asked. */
  private final boolean myKnownDirectory;

  public CoreLocalVirtualFile(CoreLocalFileSystem fileSystem, Path file) {
    this(fileSystem, file, false);
  }

  public CoreLocalVirtualFile(CoreLocalFileSystem fileSystem, Path file, BasicFileAttributes attributes) {
    this(fileSystem, file, attributes != null && attributes.isDirectory());
  }

  private CoreLocalVirtualFile(CoreLocalFileSystem fileSystem, Path file, boolean knownDirectory) {
    myFileSystem = fileSystem;
    myFile = file;
    myKnownDirectory = knownDirectory;
  }

  protected Path getFile() {
    return myFile;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return myFileSystem;
  }

  @Override
  public String getName() {
    Path name = myFile.getFileName();
    return name == null ? myFile.toString() : name.toString();
  }

  @Override
  public String getPath() {
    return FileUtil.toSystemIndependentName(myFile.toString());
  }

  @Override
  public boolean isWritable() {
    // The platform's core file always answers false here; this one asks the file system, so only a
    // file that is read-only on disk gives false.
    return Files.isWritable(myFile);
  }

  @Override
  public boolean isDirectory() {
    if (myKnownDirectory) return true;
    BasicFileAttributes attributes = getAttributes(false);
    return attributes != null && attributes.isDirectory();
  }

  @Override
  public boolean is(VFileProperty property) {
    BasicFileAttributes attributes = getAttributes(true);
    if (property == VFileProperty.HIDDEN) {
      if (attributes instanceof DosFileAttributes dos) return dos.isHidden();
      return myFile.getParent() != null && getName().startsWith(".");
    }
    if (property == VFileProperty.SYMLINK) return attributes != null && attributes.isSymbolicLink();
    if (property == VFileProperty.SPECIAL) return attributes != null && attributes.isOther();
    return super.is(property);
  }

  @Override
  public long getTimeStamp() {
    BasicFileAttributes attributes = getAttributes(false);
    return attributes == null ? -1 : attributes.lastModifiedTime().toMillis();
  }

  @Override
  public long getLength() {
    BasicFileAttributes attributes = getAttributes(false);
    return attributes == null ? -1 : attributes.size();
  }

  /** The file's attributes as on the disk now ([noFollowLinks]: of a link itself), or null if it is gone. */
  protected BasicFileAttributes getAttributes(boolean noFollowLinks) {
    try {
      return noFollowLinks
             ? Files.readAttributes(myFile, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS)
             : Files.readAttributes(myFile, BasicFileAttributes.class);
    }
    catch (IOException e) {
      return null;
    }
  }

  @Override
  public boolean isValid() {
    return Files.exists(myFile, LinkOption.NOFOLLOW_LINKS);
  }

  @Override
  public VirtualFile getParent() {
    Path parent = myFile.getParent();
    return parent == null ? null : new CoreLocalVirtualFile(myFileSystem, parent, true);
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    List<VirtualFile> children = new ArrayList<>();
    try (Stream<Path> list = Files.list(myFile)) {
      list.sorted().forEach(child -> children.add(new CoreLocalVirtualFile(myFileSystem, child)));
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
    return children.toArray(EMPTY_ARRAY);
  }

  @Override
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    Path child = childPath(name);
    Files.createFile(child);
    return new CoreLocalVirtualFile(myFileSystem, child);
  }

  @Override
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    Path child = childPath(name);
    Files.createDirectory(child);
    return new CoreLocalVirtualFile(myFileSystem, child, true);
  }

  private Path childPath(String name) throws IOException {
    if (!isDirectory()) throw new IOException(getPath() + " is not a folder");
    if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
      throw new IOException("Invalid file name: '" + name + "'");
    }
    Path child = myFile.resolve(name);
    if (Files.exists(child, LinkOption.NOFOLLOW_LINKS)) throw new IOException(FileUtil.toSystemIndependentName(child.toString()) + " already exists");
    return child;
  }

  /** Writes the whole content when the stream is closed. */
  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    // The platform's core file throws UnsupportedOperationException from getOutputStream; here the
    // two stamps are ignored, and nothing reaches the disk until close, which replaces the whole
    // file with the bytes written.
    if (isDirectory()) throw new IOException(getPath() + " is a folder");
    return new ByteArrayOutputStream() {
      @Override
      public void close() throws IOException {
        Files.write(myFile, toByteArray());
      }
    };
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myFile);
  }

  /** Nothing is cached, so there is nothing to refresh. */
  @Override
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return VfsUtilCore.inputStreamSkippingBOM(new BufferedInputStream(Files.newInputStream(myFile)), this);
  }

  @Override
  public long getModificationStamp() {
    return 0;
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return myFile.equals(((CoreLocalVirtualFile)o).myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
