// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.SchoolType: a school of magic (fire, ice, ...).
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SchoolType {
    private final ResourceLocation id;
    private final Component displayName;

    public SchoolType(ResourceLocation id, Component displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** School named by the lang key "school.<namespace>.<path>", in the given colour. */
    public SchoolType(ResourceLocation id, ChatFormatting color) {
        this(id, Component.translatable("school." + id.getNamespace() + "." + id.getPath()).withStyle(color));
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
