/*
 * Follows one pointer press through press, move and release and decides whether it ended as a
 * click or a drag. move promotes the press to a drag once IconGrid.isDrag says the pointer passed
 * the threshold, measured from the press point. retain and cancel drop a press without resolving
 * it. The state is mutable, one press per instance.
 */
package com.obretia.nomorespellbooks.logic;

import java.util.Set;

public final class DragState {
    public enum Result {
        // Released without travelling far enough to be a drag.
        CLICK,
        // Released after a real drag.
        DROP,
        // Had nothing pressed, so there is nothing to resolve.
        NONE
    }

    private String key;
    private boolean pressed;
    private boolean dragging;
    private boolean draggable;
    private double startX;
    private double startY;

    /**
     * A press made this way is always draggable.
     */
    public void press(String key, double x, double y) {
        press(key, x, y, true);
    }

    // A press that is not draggable only ever resolves to a click.
    public void press(String key, double x, double y, boolean draggable) {
        // Resetting dragging here stops an earlier drag from carrying into the new press.
        this.key = key;
        this.draggable = draggable;
        pressed = true;
        dragging = false;
        startX = x;
        startY = y;
    }

    public void move(double x, double y) {
        // Once dragging, further moves are ignored, so moving back near the start never turns a
        // drag into a click.
        if (!pressed || !draggable || dragging) return;
        if (IconGrid.isDrag(x - startX, y - startY)) dragging = true;
    }

    public boolean pressed() { return pressed; }

    /**
     * release does not clear dragging, so the flag only counts while pressed.
     */
    public boolean dragging() { return pressed && dragging; }

    public String key() { return key; }

    public Result release() {
        if (!pressed) return Result.NONE;
        // The key stays readable after release.
        pressed = false;
        return dragging ? Result.DROP : Result.CLICK;
    }

    // Drops the press if its key is no longer live. Safe to call every frame.
    public void retain(Set<String> liveKeys) {
        if (pressed && !liveKeys.contains(key)) cancel();
    }

    // Abandons the current press without resolving it.
    public void cancel() {
        pressed = false;
        dragging = false;
    }
}
