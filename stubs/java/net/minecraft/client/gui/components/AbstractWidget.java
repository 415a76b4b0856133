// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a positioned, clickable, focusable box with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Holds a box's position, size, message and focus. render refreshes the hover flag from the
 * pointer and the scissor, then calls renderWidget. A press counts only for button 0 inside an
 * active, visible box, while release and drag fire for button 0 wherever the pointer is. No sound
 * plays on a click here, unlike Minecraft's widget, which plays the button sound on each accepted
 * click.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean active = true;
    public boolean visible = true;
    protected int width;
    protected int height;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Updates the hover state (pointer inside and not scissored away), then draws the widget. */
    @Override
    public final void render(GuiGraphics g, int mx, int my, float pt) {
        if (!visible) return;
        isHovered = g.containsPointInScissor(mx, my) && mx >= x && my >= y && mx < x + width && my < y + height;
        renderWidget(g, mx, my, pt);
    }

    protected abstract void renderWidget(GuiGraphics g, int mx, int my, float pt);

    protected abstract void updateWidgetNarration(NarrationElementOutput out);

    public void updateNarration(NarrationElementOutput out) {
        updateWidgetNarration(out);
    }

    protected void defaultButtonNarrationText(NarrationElementOutput out) {
        out.add(NarratedElementType.TITLE, message);
    }

    // ---- input ----

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    protected boolean clicked(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** Called for a left click inside an active, visible widget. */
    public void onClick(double mx, double my) {
    }

    public void onRelease(double mx, double my) {
    }

    protected void onDrag(double mx, double my, double dx, double dy) {
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!isValidClickButton(button) || !clicked(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mx, my);
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!isValidClickButton(button)) return false;
        onDrag(mx, my, dx, dy);
        return true;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return clicked(mx, my);
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    public boolean isActive() {
        return visible && active;
    }

    // ---- geometry and message ----

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + message.getString() + " @" + x + "," + y + " " + width + "x" + height
                + (active ? "" : " inactive") + "]";
    }
}
