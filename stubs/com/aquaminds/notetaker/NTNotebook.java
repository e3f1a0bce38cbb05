// Stand-in for the host notebook program's API: the notebook that holds the pages.
// It keeps the applets' saved streams as files in one folder.
package com.aquaminds.notetaker;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class NTNotebook {
    private final File folder;
    private final List<NTNotebookEventAdapter> listeners = new ArrayList<>();
    private final Font entryFont = new Font(Font.SERIF, Font.PLAIN, 14);
    private boolean editable = true;

    public NTNotebook(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    public File getFolder() {
        return folder;
    }

    /** False while the notebook is locked. */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Font getEntryFont() {
        return entryFont;
    }

    public void addNotebookEventListener(NTNotebookEventAdapter listener) {
        listeners.add(listener);
    }

    /** Sends an event of the given type to every listener. */
    public void sendEvent(int type) {
        NTEvent event = new NTEvent(type);
        for (NTNotebookEventAdapter listener : listeners) listener.notebookEvent(event);
    }

    public void setStream(String key, InputStream stream) throws IOException {
        Files.copy(stream, new File(folder, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A new stream on the saved data, read from the beginning; null when nothing is saved. */
    public InputStream getStream(String key) {
        try {
            return new FileInputStream(new File(folder, key));
        } catch (FileNotFoundException exc) {
            return null;
        }
    }
}
