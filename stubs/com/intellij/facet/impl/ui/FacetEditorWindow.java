// Stand-in for the IDE's Project Structure page of a facet (the host is not available here):
// a plain Swing window with the facet's editor tabs and OK / Cancel / Apply, as the IDE drives them:
// createComponent then reset on open, Apply enabled while a tab isModified, apply then the facet kept
// with its module (FacetManager.facetConfigurationChanged).
package com.intellij.facet.impl.ui;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public final class FacetEditorWindow {
    private final Facet<?> facet;
    private final FacetEditorTab[] tabs;
    private final JFrame frame;

    private FacetEditorWindow(Facet<?> facet) {
        this.facet = facet;
        Module module = facet.getModule();
        FacetEditorContext context = new FacetEditorContext() {
            @Override
            public Project getProject() {
                return module.getProject();
            }

            @Override
            public Module getModule() {
                return module;
            }

            @Override
            public Facet getFacet() {
                return facet;
            }
        };
        tabs = facet.getConfiguration().createEditorTabs(context, new FacetValidatorsManager() {
        });
        frame = new JFrame("Project Structure: " + module.getName() + " | " + facet.getName());
        JTabbedPane pane = new JTabbedPane();
        for (FacetEditorTab tab : tabs) {
            pane.addTab(tab.getDisplayName(), tab.createComponent());
            tab.reset();
        }
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton apply = new JButton("Apply");
        ok.addActionListener(e -> {
            apply();
            frame.dispose();
        });
        cancel.addActionListener(e -> frame.dispose());
        apply.addActionListener(e -> apply());
        Timer modified = new Timer(300, e -> apply.setEnabled(isModified()));
        modified.start();
        apply.setEnabled(isModified());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        frame.getContentPane().add(pane, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                modified.stop();
                for (FacetEditorTab tab : tabs) {
                    tab.disposeUIResources();
                }
            }
        });
        frame.pack();
        // the IDE shows facet tabs on a roomy settings page, not packed to their first size
        frame.setSize(Math.max(frame.getWidth(), 760), Math.max(frame.getHeight(), 360));
        frame.setLocationRelativeTo(null);
    }

    /** Opens the facet's settings in a window (call on the Swing event thread). */
    public static FacetEditorWindow open(Facet<?> facet) {
        FacetEditorWindow window = new FacetEditorWindow(facet);
        window.frame.setVisible(true);
        return window;
    }

    public JFrame getFrame() {
        return frame;
    }

    public boolean isModified() {
        for (FacetEditorTab tab : tabs) {
            if (tab.isModified()) {
                return true;
            }
        }
        return false;
    }

    public void apply() {
        for (FacetEditorTab tab : tabs) {
            if (tab.isModified()) {
                tab.apply();
            }
        }
        FacetManager.getInstance(facet.getModule()).facetConfigurationChanged(facet);
    }
}
