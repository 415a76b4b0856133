// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player as the client sees it, in the client's level.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stands for the vanilla entity sync: it follows the server player it shows (position, health,
 * inventory, open menu, syncable attributes) and what the server tells that player appears on that player's screen.
 * The mod's attachments are not synced, so the client copy holds only their defaults.
 */
public abstract class AbstractClientPlayer extends Player {
    public final ServerPlayer source;

    protected AbstractClientPlayer(Level clientLevel, ServerPlayer source) {
        super(clientLevel, source.getGameProfile());
        this.source = source;
        follow();
    }

    /** Takes over the server player's synced state: position, health, open menu, syncable attributes. */
    public void follow() {
        setPos(source.getX(), source.getY(), source.getZ());
        setHealth(source.getHealth());
        containerMenu = source.containerMenu;
        source.attributes().forEach((attribute, instance) -> {
            if (attribute.isClientSyncable()) addAttribute(instance.getAttribute()).setBaseValue(instance.getBaseValue());
        });
    }

    @Override
    public Inventory getInventory() {
        return source.getInventory();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        source.displayClientMessage(message, actionBar);
    }

    @Override
    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }
}
