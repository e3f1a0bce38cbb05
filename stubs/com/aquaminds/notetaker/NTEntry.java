// Stand-in for the host notebook program's API: an entry of a page, which shows a text or holds an applet.
package com.aquaminds.notetaker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class NTEntry extends JPanel {
    private static final int MAX_TABS = 40;

    private final NTPage page;
    final NTEntry parent;
    final List<NTEntry> children = new ArrayList<>();
    private final JTextPane text = new JTextPane();
    private final SimpleAttributeSet style = new SimpleAttributeSet();

    NTEntry(NTPage page, NTEntry parent) {
        super(new BorderLayout());
        this.page = page;
        this.parent = parent;
        setOpaque(false);
        int depth = 0;
        for (NTEntry p = parent; p != null; p = p.parent) depth++;
        setBorder(BorderFactory.createEmptyBorder(2, 4 + 24 * depth, 2, 4));
        text.setOpaque(false);
        text.setEditable(false);
        text.setFont(page.getNotebook().getEntryFont());
    }

    /** The entry that holds the applet, found by walking up its parents. */
    public static NTEntry getHostEntry(Component applet) throws NoteTakerException {
        for (Component c = applet; c != null; c = c.getParent()) {
            if (c instanceof NTEntry) return (NTEntry) c;
        }
        throw new NoteTakerException("The applet is on no notebook page");
    }

    public NTPage getPage() {
        return page;
    }

    public NTEntry[] getChildEntries() {
        return children.toArray(new NTEntry[0]);
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String s) {
        if (text.getParent() == null) add(text, BorderLayout.CENTER);
        text.setText(s);
        applyStyle();
    }

    public boolean isBold() {
        return StyleConstants.isBold(style);
    }

    public void setBold(boolean bold) {
        StyleConstants.setBold(style, bold);
        applyStyle();
    }

    /** Tab stops: the first at intervals[0] points, each next one the next interval further, the last repeating. */
    public void setTabIntervals(float[] intervals) {
        TabStop[] stops = new TabStop[MAX_TABS];
        float x = 0;
        for (int i = 0; i < MAX_TABS; i++) {
            x += intervals[Math.min(i, intervals.length - 1)];
            stops[i] = new TabStop(x);
        }
        StyleConstants.setTabSet(style, new TabSet(stops));
        applyStyle();
    }

    private void applyStyle() {
        StyledDocument doc = text.getStyledDocument();
        doc.setParagraphAttributes(0, doc.getLength(), style, false);
        doc.setCharacterAttributes(0, doc.getLength(), style, false);
    }

    /** Entries keep their preferred height on the page. */
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }
}
