// Stand-in for Minecraft's net.minecraft.client.KeyMapping (with NeoForge's conflict-context constructor): a named binding with held state and a click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    /** Every mapping ever constructed, in construction order (for the host). */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode,
                      String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = context;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
    }

    // ---- static input entry points (what the keyboard handler would call) ----

    /** Counts one click on every mapping bound to {@code key}. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) if (m.key.equals(key)) m.clickCount++;
    }

    /** Sets the held state of every mapping bound to {@code key} (no click counted). */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) if (m.key.equals(key)) m.isDown = down;
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) m.release();
    }

    // ---- state ----

    /** Held, and its conflict context (e.g. IN_GAME: no screen open) is active, as in NeoForge. */
    public boolean isDown() {
        return isDown && (conflictContext == null || conflictContext.isActive());
    }

    /**
     * Going from up to down also counts one click, like a real key press; setting it while already
     * down (or releasing) counts nothing.
     */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    /** Takes one queued click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public int clickCount() {
        return clickCount;
    }

    public void release() {
        clickCount = 0;
        isDown = false;
    }

    // ---- binding ----

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public IKeyConflictContext getKeyConflictContext() {
        return conflictContext;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public String toString() {
        return name + "=" + key.getName();
    }
}
