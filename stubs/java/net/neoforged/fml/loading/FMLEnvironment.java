// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: the physical side, settable by the host.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Physical side; the host may change it before constructing the mod. Default CLIENT. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {}
}
