// Stand-in for the host notebook program's API: the error it reports to an applet.
package com.aquaminds.notetaker;

public class NoteTakerException extends Exception {
    public NoteTakerException(String message) {
        super(message);
    }
}
