// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with a cursor, typing, deletion and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field that edits its string only at the cursor and passes each change to the
 * responder; unlike Minecraft's EditBox, it has no selection, no input filter and no clipboard.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // ---- value ----

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the max length), puts the cursor at the end and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, value.length());
            changed();
        }
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Inserts at the cursor, keeping within the max length. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        String add = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        cursorPos += add.length();
        changed();
    }

    private void delete(int from, int to) {
        int a = Math.max(0, Math.min(from, to)), b = Math.min(value.length(), Math.max(from, to));
        if (a == b) return;
        value = value.substring(0, a) + value.substring(b);
        cursorPos = a;
        changed();
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
    }

    // ---- appearance ----

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    // ---- input (only while visible, focused and editable) ----

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!canConsumeInput()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        if (!canConsumeInput()) return false;
        // Only these six keys are handled here, while Minecraft's EditBox also takes Ctrl
        // shortcuts (select all, copy, cut, paste), word jumps and Shift selection.
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(cursorPos - 1, cursorPos);
            case GLFW.GLFW_KEY_DELETE -> delete(cursorPos, cursorPos + 1);
            case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> setCursorPosition(0);
            case GLFW.GLFW_KEY_END -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click places the cursor under the pointer. */
    @Override
    public void onClick(double mx, double my) {
        String before = font.plainSubstrByWidth(value.substring(scrollStart()), (int) mx - textX());
        setCursorPosition(scrollStart() + before.length());
    }

    // ---- drawing ----

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    /** First shown character: scrolled so the cursor stays visible. */
    private int scrollStart() {
        // The scroll offset is recomputed on each call as the smallest start that lets the text
        // before the cursor fit, whereas Minecraft's EditBox keeps a stored offset that moves only
        // when the cursor leaves the view.
        int start = 0;
        while (start < cursorPos && font.width(value.substring(start, cursorPos)) > innerWidth()) start++;
        return start;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int tx = textX();
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        int start = scrollStart();
        String shown = font.plainSubstrByWidth(value.substring(start), innerWidth());
        if (!shown.isEmpty()) g.drawString(font, shown, tx, ty, editable ? textColor : textColorUneditable, true);
        if (hint != null && value.isEmpty() && !isFocused()) g.drawString(font, hint, tx, ty, 0xFF808080, true);
        // The cursor is drawn steadily while focused, whereas Minecraft's EditBox makes it blink.
        if (isFocused()) {
            int cx = tx + font.width(value.substring(start, cursorPos));
            g.fill(cx, ty - 1, cx + 1, ty + 1 + font.lineHeight, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        out.add(NarratedElementType.TITLE, Component.literal(getMessage().getString() + ": " + value));
    }
}
