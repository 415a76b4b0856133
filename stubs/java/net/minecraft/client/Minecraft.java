// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton with the shown player/level, the open screen and a task queue the host drains.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance = new Minecraft();

    /** The player the client shows (set by the host / stubhost.Net.show). */
    @Nullable
    public Player player;
    @Nullable
    public Level level;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler;

    private final Window window = new Window();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private boolean windowActive = true;

    public Minecraft() {
        this.mouseHandler = new MouseHandler(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: start over with a fresh client (no player, screen or queued tasks). */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    /** Host: another client becomes the one running (stubhost.Net keeps one per player). */
    public static void set(Minecraft client) {
        instance = client;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean active) {
        this.windowActive = active;
    }

    /**
     * Closes the current screen ({@code removed()}), opens the new one and lays it out at the GUI
     * size; {@code null} returns to the game and captures the mouse again.
     */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            mouseHandler.releaseMouse();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** Host: after a window resize, lays the open screen out again at the new GUI size. */
    public void resizeDisplay() {
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Host: the per-tick screen update (the real client ticks the open screen once per tick). */
    public void tickScreen() {
        if (screen != null) screen.tick();
    }

    // ---- main-thread task queue ----

    /** Queues a task; it runs on the next {@link #runTasks()}. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Same as {@link #tell}: tasks always wait for {@link #runTasks()}. */
    public void execute(Runnable task) {
        tell(task);
    }

    /** Host: runs queued tasks in order, including ones queued while running; returns how many ran. */
    public int runTasks() {
        int n = 0;
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
            n++;
        }
        return n;
    }

    public int pendingTasks() {
        return tasks.size();
    }
}
