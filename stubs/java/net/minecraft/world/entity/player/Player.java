// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named player with an inventory,
// a cursor/open menu, attributes (every player gets the registered defaults) and a log of the messages
// it was shown (chat and action bar).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private static final List<Holder<Attribute>> DEFAULT_ATTRIBUTES = new ArrayList<>();

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** The player's own inventory menu (always open underneath other menus). */
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(0) {};
    /** The menu currently open; the inventory menu when none is. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** Every message shown in chat (displayClientMessage with false, sendSystemMessage). */
    public final List<Component> chatLog = new ArrayList<>();
    /** Every message shown on the action bar (displayClientMessage with true). */
    public final List<Component> actionBarLog = new ArrayList<>();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        for (Holder<Attribute> h : DEFAULT_ATTRIBUTES) addAttribute(h);
    }

    /** Registers an attribute every player has (EntityAttributeModificationEvent for PLAYER). */
    public static void addDefaultAttribute(Holder<Attribute> attribute) {
        if (!DEFAULT_ATTRIBUTES.contains(attribute)) DEFAULT_ATTRIBUTES.add(attribute);
    }

    public static List<Holder<Attribute>> defaultAttributes() {
        return Collections.unmodifiableList(DEFAULT_ATTRIBUTES);
    }

    @Override
    protected boolean hasDefaultAttribute(Attribute attribute) {
        for (Holder<Attribute> h : DEFAULT_ATTRIBUTES) {
            if (h.value() == attribute) return true;
        }
        return false;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    /** Shows a message in chat, or on the action bar when {@code actionBar}. */
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? actionBarLog : chatLog).add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        chatLog.add(message);
    }

    /**
     * Throws the stack into the world at the player's position (added to the level's entities).
     *
     * @return the new item entity, or null for an empty stack
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        if (includeThrowerName) e.setThrower(this);
        if (level() != null) level().addFreshEntity(e);
        return e;
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public boolean hasPermissions(int level) {
        return false;
    }
}
