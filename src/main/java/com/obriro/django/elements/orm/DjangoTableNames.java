/*
 * Derives the database table name of a Django model class from its Python PSI. A string
 * Meta.db_table wins, with any schema prefix dropped; otherwise the name is app label, underscore
 * and lowercased class name, where the label comes from Meta.app_label or, failing that, from the
 * folders around the model's file. All PSI reads happen inside the single read action opened by
 * of.
 */
package com.obriro.django.elements.orm;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public final class DjangoTableNames {

    public static final String META_CLASS_NAME = "Meta";
    public static final String META_DB_TABLE = "db_table";
    public static final String META_APP_LABEL = "app_label";

    private static final String MODELS_MODULE_NAME = "models";

    private DjangoTableNames() {
    }

    @Nullable
    public static String of(PsiElement element) {
        // Null for any element that is not a PyClass.
        if (!(element instanceof PyClass modelClass)) {
            return null;
        }
        return ReadAction.compute(() -> {
            Optional<PyClass> meta = findMeta(modelClass);
            Optional<String> dbTable = meta.flatMap(value -> stringLiteral(value, META_DB_TABLE))
                    .map(DjangoTableNames::stripSchema);
            return dbTable.isPresent() ? dbTable.get() : defaultName(modelClass, meta.orElse(null));
        });
    }

    private static String defaultName(PyClass modelClass, @Nullable PyClass meta) {
        var className = modelClass.getName();
        if (className == null) {
            return null;
        }
        var appLabel = meta == null ? null : stringLiteral(meta, META_APP_LABEL).orElse(null);
        if (appLabel == null) {
            appLabel = inferAppLabel(modelClass);
        }
        // Only the labelled form lowercases: class Book with label shop gives shop_book, while
        // with no label the result is just Book.
        return appLabel == null ? className : appLabel + "_" + className.toLowerCase(Locale.ROOT);
    }

    private static Optional<PyClass> findMeta(PyClass modelClass) {
        return Arrays.stream(modelClass.getNestedClasses())
                .filter(value -> META_CLASS_NAME.equals(value.getName()))
                .findFirst();
    }

    /**
     * Scans every target expression nested anywhere inside Meta and takes the first one with the
     * given name that is assigned a string literal; other assigned values are skipped.
     */
    private static Optional<String> stringLiteral(PyClass meta, String property) {
        return PsiTreeUtil.findChildrenOfType(meta, PyTargetExpression.class).stream()
                .filter(target -> property.equals(target.getName()))
                .map(PyTargetExpression::findAssignedValue)
                .filter(PyStringLiteralExpression.class::isInstance)
                .map(value -> ((PyStringLiteralExpression) value).getStringValue())
                .findFirst();
    }

    private static String stripSchema(String dbTable) {
        var dotIndex = dbTable.lastIndexOf('.');
        // Cuts at the last dot unless the dot ends the string: "public.books" gives "books", while
        // "books." stays as is.
        return dotIndex >= 0 && dotIndex < dbTable.length() - 1
                ? dbTable.substring(dotIndex + 1)
                : dbTable;
    }

    @Nullable
    private static String inferAppLabel(PyClass modelClass) {
        var file = modelClass.getContainingFile();
        var virtualFile = file == null ? null : file.getVirtualFile();
        var dir = virtualFile == null ? null : virtualFile.getParent();
        if (dir == null) {
            return null;
        }
        // A model defined in models.py takes its directory name as the label.
        if (MODELS_MODULE_NAME.equals(virtualFile.getNameWithoutExtension())) {
            return dir.getName();
        }
        // Skip enclosing "models" packages to reach the app directory
        var current = dir;
        // For app/models/book.py the loop climbs from models to app; if every ancestor is named
        // models, the first directory is used.
        while (current != null && MODELS_MODULE_NAME.equals(current.getName())) {
            current = current.getParent();
        }
        return current == null ? dir.getName() : current.getName();
    }
}
