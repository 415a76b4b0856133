// Stand-in for NeoForge's net.neoforged.neoforge.client.settings.IKeyConflictContext: when a key mapping is
// active and which other contexts it clashes with.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
