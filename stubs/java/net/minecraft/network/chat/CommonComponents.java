// Stand-in for Minecraft's net.minecraft.network.chat.CommonComponents: shared GUI labels.
package net.minecraft.network.chat;

/**
 * Holds only a few of the shared labels that Minecraft's CommonComponents defines.
 */
public final class CommonComponents {
    public static final Component EMPTY = Component.empty();
    public static final Component SPACE = Component.literal(" ");
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component GUI_BACK = Component.translatable("gui.back");
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
    public static final Component GUI_OK = Component.translatable("gui.ok");
    public static final Component GUI_PROCEED = Component.translatable("gui.proceed");

    private CommonComponents() {}
}
