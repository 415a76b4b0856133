// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: section timing hooks (no-ops here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void startTick() {}

    default void endTick() {}

    default void push(String name) {}

    default void pop() {}

    default void popPush(String name) {
        pop();
        push(name);
    }
}
