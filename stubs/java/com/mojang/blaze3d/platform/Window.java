// Stand-in for Mojang's com.mojang.blaze3d.platform.Window: a window size and GUI scale the host can change (no native window).
package com.mojang.blaze3d.platform;

public final class Window {
    private int screenWidth = 640;
    private int screenHeight = 480;
    private double guiScale = 2;

    /** The GLFW handle; a fixed fake value, only passed back to {@link InputConstants#isKeyDown}. */
    public long getWindow() {
        return 1L;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
    }

    /** Host: resize the window in pixels (call Minecraft.resizeDisplay afterwards to re-lay out the screen). */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(screenWidth / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(screenHeight / guiScale);
    }
}
