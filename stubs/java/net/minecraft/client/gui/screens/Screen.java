// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a full-window GUI holding widgets, dispatching input to them and drawing them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    @Nullable
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    /** Widgets in the order added: drawn in this order, given input in this order. */
    public final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    // ---- lifecycle ----

    /** Called by Minecraft.setScreen: takes the client and GUI size, then builds the widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    public void tick() {
    }

    /** Called when this screen stops being the open one. */
    public void removed() {
    }

    public void onClose() {
        if (minecraft != null) minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    // ---- widgets ----

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        children.remove(listener);
        if (focused == listener) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    @Nullable
    public GuiEventListener getFocused() {
        return focused;
    }

    /** Moves focus: the old child is told it lost focus, the new one that it has it. */
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public Optional<GuiEventListener> getChildAt(double mx, double my) {
        for (GuiEventListener c : children) if (c.isMouseOver(mx, my)) return Optional.of(c);
        return Optional.empty();
    }

    // ---- drawing ----

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        for (Renderable r : renderables) r.render(g, mx, my, pt);
    }

    /** In a world: a translucent dark wash over the game; without one: an opaque backdrop. */
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        boolean inWorld = minecraft != null && minecraft.level != null;
        g.fill(0, 0, width, height, inWorld ? 0xC0101010 : 0xFF101010);
    }

    // ---- input: the first child that takes a click gets focus; drags/releases go to it ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.mouseClicked(mx, my, button)) {
                // A click may have rebuilt the widgets or closed the screen; only focus a live child.
                if (children.contains(c)) {
                    setFocused(c);
                    if (button == 0) setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mx, my, button);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        return getChildAt(mx, my).filter(c -> c.mouseScrolled(mx, my, scrollX, scrollY)).isPresent();
    }

    /** Escape closes through onClose(); other keys go to the focused child. */
    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key, scanCode, mods);
    }

    @Override
    public boolean keyReleased(int key, int scanCode, int mods) {
        return focused != null && focused.keyReleased(key, scanCode, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        return focused != null && focused.charTyped(c, mods);
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return true;
    }
}
