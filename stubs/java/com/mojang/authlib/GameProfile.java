// Stand-in for Mojang's com.mojang.authlib.GameProfile: a player's account id and name.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable account id and name; unlike authlib's class, it carries no property map.
 */
public final class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id);
        this.name = Objects.requireNonNull(name);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile g && g.id.equals(id) && g.name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
