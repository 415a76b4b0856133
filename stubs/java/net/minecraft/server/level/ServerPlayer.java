// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player on the server,
// with an operator permission level the host can set and the game's death/respawn copy (restoreFrom).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Operator permission level (0 = normal player, 2+ = may use operator commands). */
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, Level level, String name, UUID id) {
        super(level, new GameProfile(id, name));
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public Level serverLevel() {
        return level();
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /**
     * Copies what survives from the player this one replaces: after death ({@code keepEverything}
     * false) only attachments marked copyOnDeath; otherwise (e.g. leaving the End) every saved attachment,
     * the inventory, position, health and attribute base values. The permission level always carries over.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // NeoForge copies what survives through its serializer, so the new entity holds its own copy.
        for (Map.Entry<AttachmentType<?>, Object> e : that.attachments().entrySet()) {
            Codec codec = e.getKey().codec();
            if (codec != null && (keepEverything || e.getKey().copyOnDeath())) {
                attachments().put(e.getKey(), codec.parse(JsonOps.INSTANCE, codec.encodeStart(JsonOps.INSTANCE, e.getValue()).getOrThrow()).getOrThrow());
            }
        }
        permissionLevel = that.permissionLevel;
        if (keepEverything) {
            setPos(that.getX(), that.getY(), that.getZ());
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            that.attributes().forEach((attr, inst) ->
                    addAttribute(inst.getAttribute()).setBaseValue(inst.getBaseValue()));
        }
    }
}
