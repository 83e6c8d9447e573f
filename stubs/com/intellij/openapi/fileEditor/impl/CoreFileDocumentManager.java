// Stand-in for the IntelliJ platform's FileDocumentManager service (the host is not available here; the core's
// MockFileDocumentManagerImpl never saves and tells nobody of changes). It keeps one document per file, lets the
// projects' PsiDocumentManagers follow every document's changes (as the IDE's editor event multicaster does), and
// writes changed documents back to their files.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreFileDocumentManager extends FileDocumentManager {
  /**
   * Documents are held for good here; IntelliJ lets unmodified documents be collected and loads
   * them again.
   */
  private final Map<VirtualFile, Document> documents = new LinkedHashMap<>();
  private final Map<Document, VirtualFile> files = new LinkedHashMap<>();
  /** The modification stamp each document had when it was last loaded or saved. */
  private final Map<Document, Long> savedStamps = new LinkedHashMap<>();
  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();

  /** Lets [listener] follow the changes of every document, present and future, until [parent] is disposed. */
  public synchronized void addDocumentListener(DocumentListener listener, Disposable parent) {
    listeners.add(listener);
    for (Document document : documents.values()) document.addDocumentListener(listener);
    Disposer.register(parent, () -> listeners.remove(listener));
  }

  @Override
  public synchronized Document getDocument(VirtualFile file) {
    Document document = documents.get(file);
    if (document != null) return document;
    if (file.isDirectory() || file.getFileType().isBinary()) return null;
    document = new DocumentImpl(LoadTextUtil.loadText(file));
    documents.put(file, document);
    files.put(document, file);
    savedStamps.put(document, document.getModificationStamp());
    for (DocumentListener listener : listeners) document.addDocumentListener(listener);
    return document;
  }

  @Override
  public synchronized Document getCachedDocument(VirtualFile file) {
    return documents.get(file);
  }

  @Override
  public synchronized VirtualFile getFile(Document document) {
    return files.get(document);
  }

  @Override
  public synchronized void saveDocument(Document document) {
    if (isDocumentUnsaved(document)) saveDocumentAsIs(document);
  }

  /** Writes the text to the file, with the file's own line separators and charset. */
  @Override
  public synchronized void saveDocumentAsIs(Document document) {
    VirtualFile file = files.get(document);
    if (file == null || !file.isValid()) return;
    String separator = getLineSeparator(file, null);
    String text = StringUtil.convertLineSeparators(document.getText(), separator);
    try {
      file.setBinaryContent(text.getBytes(file.getCharset()));
    }
    catch (IOException e) {
      throw new UncheckedIOException("Cannot save " + file.getPath(), e);
    }
    // No FileDocumentManagerListener is told of the save here, unlike IntelliJ.
    savedStamps.put(document, document.getModificationStamp());
  }

  public synchronized void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }

  public synchronized Document[] getUnsavedDocuments() {
    List<Document> unsaved = new ArrayList<>();
    for (Document document : files.keySet()) {
      if (isDocumentUnsaved(document)) unsaved.add(document);
    }
    return unsaved.toArray(Document.EMPTY_ARRAY);
  }

  @Override
  public synchronized boolean isDocumentUnsaved(Document document) {
    Long saved = savedStamps.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  @Override
  public synchronized void reloadFromDisk(Document document, Project project) {
    VirtualFile file = files.get(document);
    if (file == null) return;
    document.setText(LoadTextUtil.loadText(file));
    savedStamps.put(document, document.getModificationStamp());
  }

  @Override
  public String getLineSeparator(VirtualFile file, Project project) {
    String separator = file == null ? null : file.getDetectedLineSeparator();
    // With no detected separator this stub always gives "\n"; IntelliJ falls back to the code
    // style setting.
    return separator == null ? "\n" : separator;
  }
}
