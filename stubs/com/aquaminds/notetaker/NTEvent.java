// Stand-in for the host notebook program's API: a notebook event.
// Types: 1 save, 2 revert, 10 cut, 11 copy, 12 paste, 13 select all.
package com.aquaminds.notetaker;

public class NTEvent {
    private final int type;

    public NTEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
