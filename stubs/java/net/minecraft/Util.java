// Stand-in for Minecraft's net.minecraft.Util: the small static helpers the mod uses.
package net.minecraft;

import java.util.UUID;
import java.util.function.Consumer;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {}

    /** Monotonic milliseconds (for UI timers). */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }
}
