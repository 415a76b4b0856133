// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.util.TooltipsUtils: spell tooltip line builders.
package io.redspace.ironsspellbooks.util;

import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

public final class TooltipsUtils {
    private TooltipsUtils() {
    }

    /** The spell's level as text (Iron's spelling of the method name is kept). */
    public static MutableComponent getLevelComponenet(SpellData spellData, @Nullable LivingEntity caster) {
        return Component.literal(String.valueOf(spellData.getLevel()));
    }

    /** "Mana Cost: n" (per second for continuous spells), in blue. */
    public static MutableComponent getManaCostComponent(CastType castType, int manaCost) {
        String key = castType == CastType.CONTINUOUS
                ? "ui.irons_spellbooks.mana_cost_per_second" : "ui.irons_spellbooks.mana_cost";
        return Component.translatable(key, manaCost).withStyle(ChatFormatting.BLUE);
    }
}
