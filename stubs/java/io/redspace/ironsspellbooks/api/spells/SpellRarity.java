// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.SpellRarity: the five rarity tiers.
package io.redspace.ironsspellbooks.api.spells;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum SpellRarity {
    COMMON(ChatFormatting.GRAY),
    UNCOMMON(ChatFormatting.GREEN),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE),
    LEGENDARY(ChatFormatting.GOLD);

    private final ChatFormatting color;

    SpellRarity(ChatFormatting color) {
        this.color = color;
    }

    public int getValue() {
        return ordinal();
    }

    public ChatFormatting getChatFormatting() {
        return color;
    }

    /** Translated rarity name ("rarity.irons_spellbooks.common", ...) in the rarity colour. */
    public MutableComponent getDisplayName() {
        return Component.translatable("rarity.irons_spellbooks." + name().toLowerCase(Locale.ROOT)).withStyle(color);
    }

    /** Negative when this is lower than other, 0 when equal, positive when higher. */
    public int compareRarity(SpellRarity other) {
        return Integer.compare(ordinal(), other.ordinal());
    }
}
