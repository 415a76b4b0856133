// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: instead of rendering, records every draw (text, texture, fill, tooltip) in a public list.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Records each draw call in the public draws list instead of rendering, so a host can read back
 * texts, textures, fills and tooltips in call order. The pose's x and y offsets are rounded and
 * added to every coordinate. Each new scissor is intersected with the one below it: (0,0,100,50)
 * then (20,10,200,40) gives (20,10,100,40). A text or texture wholly outside the top scissor is
 * dropped whole, while a fill is cut to it and dropped if nothing is left. setColor keeps only the
 * alpha, which tags later textures. Tooltips are stored as plain strings, 12 right and 12 up from
 * the cursor, and are never clipped.
 */
public class GuiGraphics {
    /** One recorded draw call; coordinates include the pose translation. */
    public sealed interface Draw permits Text, Texture, Fill, Tooltip {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) implements Draw {
        @Override
        public String toString() {
            return String.format("text(\"%s\", %d, %d, #%08X%s)", text, x, y, color, shadow ? ", shadow" : "");
        }
    }

    /** {@code alpha} is the shader colour's alpha at the time (1 unless setColor dimmed it). */
    public record Texture(ResourceLocation id, int x, int y, int w, int h, float alpha) implements Draw {
        @Override
        public String toString() {
            return "texture(" + id + ", " + x + ", " + y + ", " + w + "x" + h + (alpha < 1F ? ", alpha " + alpha : "") + ")";
        }
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Draw {
        @Override
        public String toString() {
            return String.format("fill(%d, %d, %d, %d, #%08X)", x1, y1, x2, y2, color);
        }
    }

    public record Tooltip(List<String> lines, int x, int y) implements Draw {
    }

    /** Everything drawn, in call order (later entries are on top). */
    public final List<Draw> draws = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final int width;
    private final int height;
    private float alpha = 1F;

    /** A canvas the size of the client's GUI-scaled window. */
    public GuiGraphics() {
        this(Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight());
    }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Only the alpha is kept; it tags the textures drawn afterwards. */
    public void setColor(float r, float g, float b, float a) {
        this.alpha = a;
    }

    // ---- scissor: draws wholly outside the clip rectangle are dropped, fills are cut to it ----

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] top = scissors.peek();
        if (top != null) r = new int[]{Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])};
        scissors.push(r);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissors.peek();
        return r == null || x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    private boolean clipped(int x1, int y1, int x2, int y2) {
        int[] r = scissors.peek();
        return r != null && (x2 <= r[0] || x1 >= r[2] || y2 <= r[1] || y1 >= r[3]);
    }

    private int tx(int x) {
        return x + (int) Math.round(pose.x());
    }

    private int ty(int y) {
        return y + (int) Math.round(pose.y());
    }

    // ---- shapes ----

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int ax = tx(Math.min(x1, x2)), bx = tx(Math.max(x1, x2));
        int ay = ty(Math.min(y1, y2)), by = ty(Math.max(y1, y2));
        int[] r = scissors.peek();
        if (r != null) {
            ax = Math.max(ax, r[0]);
            ay = Math.max(ay, r[1]);
            bx = Math.min(bx, r[2]);
            by = Math.min(by, r[3]);
        }
        if (ax < bx && ay < by) draws.add(new Fill(ax, ay, bx, by, color));
    }

    public void blit(ResourceLocation id, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        int ax = tx(x), ay = ty(y);
        if (!clipped(ax, ay, ax + w, ay + h)) draws.add(new Texture(id, ax, ay, w, h, alpha));
    }

    // ---- text ----

    private int text(Font font, String s, int x, int y, int color, boolean shadow) {
        int ax = tx(x), ay = ty(y);
        int w = font.width(s);
        if (!clipped(ax, ay, ax + w, ay + font.lineHeight)) draws.add(new Text(s, ax, ay, color, shadow));
        return x + w + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, Font.plain(text), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int cx, int y, int color) {
        text(font, text, cx - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int cx, int y, int color) {
        drawCenteredString(font, text.getString(), cx, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int cx, int y, int color) {
        drawCenteredString(font, Font.plain(text), cx, y, color);
    }

    // ---- tooltips (drawn at the cursor plus 12, -12, as the real one places them) ----

    public void renderTooltip(Font font, Component text, int mx, int my) {
        renderComponentTooltip(font, List.of(text), mx, my);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mx, int my) {
        if (lines.isEmpty()) return;
        List<String> plain = new ArrayList<>();
        for (Component c : lines) plain.add(c.getString());
        draws.add(new Tooltip(List.copyOf(plain), tx(mx) + 12, ty(my) - 12));
    }

    // ---- host helpers ----

    /** All recorded texts, in draw order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Draw d : draws) {
            if (d instanceof Text t) out.add(t.text());
            else if (d instanceof Tooltip t) out.addAll(t.lines());
        }
        return out;
    }

    public void clear() {
        draws.clear();
    }
}
