package com.ixvoro.fileexplorer.data;

/**
 * Posted on EventBus when a move ends: the folder the files left and the folder they went to.
 */
public class MoveEvent {
    public String sourceParent;
    public String target;

    public MoveEvent(String sourceParent, String target) {
        this.sourceParent = sourceParent;
        this.target = target;
    }
}
