// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component itself shows
// (literal text or a translation), without style or siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The shown text, translation keys resolved against the loaded lang files. */
    String resolve();
}
