// Stand-in for Minecraft's net.minecraft.client.KeyMapping (with NeoForge's conflict-context constructor): a named binding with held state and a click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    /** Every mapping ever constructed, in construction order (for the host). */
    public static final List<KeyMapping> ALL = new ArrayList<>();
    /** The held mappings and their queued clicks: the client's own keyboard state (the host keeps one per client). */
    private static final Map<KeyMapping, Boolean> DOWN = new HashMap<>();
    private static final Map<KeyMapping, Integer> CLICKS = new HashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;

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

    // ---- state ----

    /** Held, and its conflict context (e.g. IN_GAME: no screen open) is active, as in NeoForge. */
    public boolean isDown() {
        return DOWN.getOrDefault(this, false) && (conflictContext == null || conflictContext.isActive());
    }

    /**
     * Going from up to down also counts one click, like a real key press; setting it while already
     * down (or releasing) counts nothing.
     */
    public void setDown(boolean down) {
        if (down && !DOWN.getOrDefault(this, false)) CLICKS.merge(this, 1, Integer::sum);
        DOWN.put(this, down);
    }

    /** Takes one queued click, if any. */
    public boolean consumeClick() {
        if (CLICKS.getOrDefault(this, 0) == 0) return false;
        CLICKS.merge(this, -1, Integer::sum);
        return true;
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
