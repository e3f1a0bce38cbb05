// Stand-in for the host notebook program's API: an applet's listener for notebook events.
package com.aquaminds.notetaker;

import java.applet.Applet;

public class NTNotebookEventAdapter {
    public NTNotebookEventAdapter(Applet applet) {
    }

    /** Called for each event the notebook sends; does nothing until overridden. */
    public void notebookEvent(NTEvent event) {
    }
}
