// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: input callbacks, all ignored by default.
package net.minecraft.client.gui.components.events;

/**
 * Input callbacks that ignore input by default; setFocused and isFocused, which are abstract in
 * Minecraft, get bodies here that keep no focus.
 */
public interface GuiEventListener {
    default void mouseMoved(double mx, double my) {
    }

    default boolean mouseClicked(double mx, double my, int button) {
        return false;
    }

    default boolean mouseReleased(double mx, double my, int button) {
        return false;
    }

    default boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    default boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        return false;
    }

    default boolean keyPressed(int key, int scanCode, int mods) {
        return false;
    }

    default boolean keyReleased(int key, int scanCode, int mods) {
        return false;
    }

    default boolean charTyped(char c, int mods) {
        return false;
    }

    default boolean isMouseOver(double mx, double my) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean isFocused() {
        return false;
    }
}
