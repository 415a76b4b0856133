// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD, reduced to its stack of layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    /** HUD layers; registered GUI layers (e.g. from RegisterGuiLayersEvent) go here. */
    public final LayeredDraw layers = new LayeredDraw();

    public void render(GuiGraphics graphics, DeltaTracker delta) {
        layers.render(graphics, delta);
    }
}
