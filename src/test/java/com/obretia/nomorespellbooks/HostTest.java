package com.obretia.nomorespellbooks;

import java.nio.file.Path;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;

import stubhost.Host;

/** Boots the mod on the stand-in host as the example does, with a fresh server for each test. */
public abstract class HostTest {
    protected static final Host host = Host.get();
    protected MinecraftServer server;

    @BeforeEach
    void startServer() {
        server = host.startServer(datapack());
    }

    /** The datapack folder the server loads; none by default. */
    protected Path datapack() {
        return null;
    }

    /** The action-bar messages the player got, as English text, one per line; the log is cleared. */
    protected static String actionBar(ServerPlayer p) {
        String text = p.actionBarLog.stream().map(Component::getString).collect(Collectors.joining("\n"));
        p.actionBarLog.clear();
        return text;
    }

    /** The chat messages the player got, one per line; the log is cleared. */
    protected static String chat(ServerPlayer p) {
        String text = p.chatLog.stream().map(Component::getString).collect(Collectors.joining("\n"));
        p.chatLog.clear();
        return text;
    }
}
