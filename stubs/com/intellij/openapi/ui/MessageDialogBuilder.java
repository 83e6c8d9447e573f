// Stand-in for the IntelliJ platform's MessageDialogBuilder (a modal message dialog, here a JOptionPane; the
// host is not available here). show() is modal and answers the button the user chose (null if the dialog is
// closed). Without a display (headless) no one can answer: the message is printed to stdout and the first
// button is taken, as the IDE's headless mode takes the default answer.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nullable;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
    protected final String title;
    protected final String message;
    protected Icon icon;
    protected boolean warning;

    protected MessageDialogBuilder(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @SuppressWarnings("unchecked")
    public T asWarning() {
        warning = true;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T icon(@Nullable Icon icon) {
        this.icon = icon;
        return (T) this;
    }

    /** A message with the given buttons; show() answers the chosen one. */
    public static final class Message extends MessageDialogBuilder<Message> {
        private String[] buttons = {"OK"};

        public Message(String title, String message) {
            super(title, message);
        }

        public Message buttons(String... buttons) {
            this.buttons = buttons.clone();
            return this;
        }

        /**
         * The project is ignored here. IntelliJ parents the dialog to that project's window.
         */
        public @Nullable String show(@Nullable Project project) {
            if (GraphicsEnvironment.isHeadless()) {
                System.out.println((warning ? "[warning] " : "") + title + ": " + message + " [" + String.join(" | ", buttons) + "] -> " + buttons[0]);
                return buttons[0];
            }
            AtomicReference<String> chosen = new AtomicReference<>();
            Runnable dialog = () -> {
                int index = JOptionPane.showOptionDialog(
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, title,
                        JOptionPane.DEFAULT_OPTION, warning ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE,
                        icon, buttons, buttons[0]);
                chosen.set(index >= 0 ? buttons[index] : null);
            };
            if (EventQueue.isDispatchThread()) {
                dialog.run();
            } else {
                try {
                    EventQueue.invokeAndWait(dialog);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
            return chosen.get();
        }
    }
}
