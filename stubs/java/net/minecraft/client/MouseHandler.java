// Stand-in for Minecraft's net.minecraft.client.MouseHandler: cursor position in window pixels (host-set) and mouse grab state.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean leftPressed;
    /** In game with no screen open the mouse starts captured. */
    private boolean mouseGrabbed = true;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host: move the cursor (window pixels, like GLFW cursor coordinates). */
    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public void setLeftPressed(boolean pressed) {
        this.leftPressed = pressed;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    /** Captures the cursor (only while the window is focused), centres it and closes any screen. */
    public void grabMouse() {
        if (!minecraft.isWindowActive() || mouseGrabbed) return;
        mouseGrabbed = true;
        centre();
        minecraft.setScreen(null);
    }

    /** Frees a captured cursor and puts it at the window centre. */
    public void releaseMouse() {
        if (!mouseGrabbed) return;
        mouseGrabbed = false;
        centre();
    }

    private void centre() {
        xpos = minecraft.getWindow().getScreenWidth() / 2;
        ypos = minecraft.getWindow().getScreenHeight() / 2;
    }
}
