// Stand-in for the host notebook program's API: a page, its entries stacked top to bottom.
package com.aquaminds.notetaker;

import java.awt.Color;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class NTPage extends JPanel {
    private final NTNotebook notebook;
    private boolean edited;

    public NTPage(NTNotebook notebook) {
        this.notebook = notebook;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(Color.WHITE);
    }

    public NTNotebook getNotebook() {
        return notebook;
    }

    /** A new entry, child of parent (null: top level), shown after the parent's children. */
    public NTEntry createEntry(NTEntry parent) {
        NTEntry entry = new NTEntry(this, parent);
        int index = getComponentCount();
        if (parent != null) {
            NTEntry[] children = parent.getChildEntries();
            index = getComponentZOrder(children.length > 0 ? children[children.length - 1] : parent) + 1;
            parent.children.add(entry);
        }
        add(entry, index);
        revalidate();
        repaint();
        return entry;
    }

    /** Removes the entries from the page and from their parents. */
    public void deleteEntries(NTEntry[] entries) {
        for (NTEntry entry : entries) {
            remove(entry);
            if (entry.parent != null) entry.parent.children.remove(entry);
        }
        revalidate();
        repaint();
    }

    public boolean isEdited() {
        return edited;
    }

    /** Marks the page as changed. */
    public void setEdited() {
        setEdited(true);
    }

    public void setEdited(boolean edited) {
        boolean old = this.edited;
        this.edited = edited;
        firePropertyChange("edited", old, edited);
    }
}
