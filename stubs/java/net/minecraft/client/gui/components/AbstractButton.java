// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: a widget that runs onPress on a left click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Left clicks, and Enter or Space while active and visible, call onPress.
 */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mx, double my) {
        onPress();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        if (!active || !visible) return false;
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER) {
            onPress();
            return true;
        }
        return false;
    }
}
