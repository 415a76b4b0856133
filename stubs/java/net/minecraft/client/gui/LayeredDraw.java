// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw: an ordered list of HUD layers drawn bottom to top.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }

    public final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker delta) {
        for (Layer layer : layers) layer.render(graphics, delta);
    }
}
