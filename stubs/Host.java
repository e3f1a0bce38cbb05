// The start: a stand-in that plays the host notebook program's part for DBQuery.
// It makes a notebook (streams in the folder of the "notebook" setting, default ./notebook),
// a page in a window and an entry holding the applet, then calls init() and start() as the host does,
// and stop() and destroy() when the window is disposed.
// Given the argument "web", it shows the applet in a plain window on no page, as a browser shows an exported notebook.

import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTPage;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class Host implements AppletStub, AppletContext {
    static final String TITLE = "Notebook";

    final NTNotebook notebook;
    final NTPage page;
    final DBQuery applet = new DBQuery();
    final JFrame frame = new JFrame(TITLE);

    public static void main(String[] args) {
        File folder = new File(System.getProperty("notebook", "notebook"));
        boolean web = args.length > 0 && args[0].equals("web");
        SwingUtilities.invokeLater(() -> new Host(folder, web).frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE));
    }

    Host(File folder, boolean web) {
        notebook = new NTNotebook(folder.getAbsoluteFile());
        page = new NTPage(notebook);
        applet.setStub(this);
        if (web) {
            frame.add(applet);
        } else {
            NTEntry entry = page.createEntry(null);
            entry.add(applet, BorderLayout.CENTER);
            frame.add(new JScrollPane(page));
            frame.setJMenuBar(menuBar());
            page.addPropertyChangeListener("edited",
                    e -> frame.setTitle(TITLE + (page.isEdited() ? " (changed)" : "")));
        }
        frame.setSize(800, 500);
        applet.init();
        frame.setVisible(true);
        applet.start();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
    }

    private JMenuBar menuBar() {
        JMenu file = new JMenu("Notebook");
        item(file, "Save", () -> {
            notebook.sendEvent(1);
            page.setEdited(false);
        });
        item(file, "Revert", () -> notebook.sendEvent(2));
        JCheckBoxMenuItem lock = new JCheckBoxMenuItem("Locked");
        lock.addActionListener(e -> notebook.setEditable(!lock.isSelected()));
        file.add(lock);
        item(file, "Page Colour...", () -> {
            Color color = JColorChooser.showDialog(frame, "Page Colour", page.getBackground());
            if (color != null) page.setBackground(color);
        });
        JMenu edit = new JMenu("Edit");
        item(edit, "Cut", () -> notebook.sendEvent(10));
        item(edit, "Copy", () -> notebook.sendEvent(11));
        item(edit, "Paste", () -> notebook.sendEvent(12));
        item(edit, "Select All", () -> notebook.sendEvent(13));
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(edit);
        return bar;
    }

    private static void item(JMenu menu, String name, Runnable action) {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
        try {
            return notebook.getFolder().toURI().toURL();
        } catch (MalformedURLException exc) {
            throw new IllegalStateException(exc);
        }
    }
    /** appletData: where the saved streams lie, relative to the code base. */
    public String getParameter(String name) { return name.equals("appletData") ? "./" : null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Returns null for any URL, whereas the AppletContext contract has it return an Image for that
     * URL.
     */
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) throws IOException { notebook.setStream(key, stream); }
    public InputStream getStream(String key) { return notebook.getStream(key); }
    /**
     * Returns no keys even after setStream has saved streams, whereas the AppletContext contract
     * has it return the keys of all streams in the context.
     */
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
