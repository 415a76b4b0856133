// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.AbstractSpell: a spell's static description.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * A spell: id, level range, rarity per level, school, cast type, mana cost and cooldown, and whether it
 * must be learned before it can be cast. Subclasses give the identity; the tunables are plain fields.
 */
public abstract class AbstractSpell {
    protected int baseManaCost = 10;
    protected int manaCostPerLevel = 5;
    protected int cooldownTicks = 100;
    protected CastType castType = CastType.INSTANT;
    protected boolean enabled = true;
    @Nullable
    protected Component lockedMessage;

    public abstract ResourceLocation getSpellResource();

    public abstract int getMinLevel();

    public abstract int getMaxLevel();

    /** Rarity at the lowest level. */
    public abstract SpellRarity getMinRarity();

    /** Rarity at the highest level. */
    public abstract SpellRarity getMaxRarity();

    @Nullable
    public abstract SchoolType getSchoolType();

    /** Whether casting is gated behind the spell being learned. */
    public abstract boolean requiresLearning();

    /** "namespace:path". */
    public String getSpellId() {
        return getSpellResource().toString();
    }

    /** The id's path, e.g. "fireball". */
    public String getSpellName() {
        return getSpellResource().getPath();
    }

    /** Lang key "spell.<namespace>.<path>". */
    public String getComponentId() {
        return "spell." + getSpellResource().getNamespace() + "." + getSpellResource().getPath();
    }

    public MutableComponent getDisplayName(@Nullable Player player) {
        return Component.translatable(getComponentId());
    }

    public ResourceLocation getSpellIconResource() {
        return ResourceLocation.fromNamespaceAndPath(getSpellResource().getNamespace(),
                "textures/gui/spell_icons/" + getSpellName() + ".png");
    }

    /**
     * Rarity for a level: rises linearly from {@link #getMinRarity()} at the min level to
     * {@link #getMaxRarity()} at the max level (levels outside the range are clamped).
     */
    public SpellRarity getRarity(int level) {
        int min = getMinLevel();
        int max = getMaxLevel();
        SpellRarity lo = getMinRarity();
        SpellRarity hi = getMaxRarity();
        if (max <= min || hi.ordinal() <= lo.ordinal()) {
            return lo;
        }
        int clamped = Math.max(min, Math.min(max, level));
        double t = (clamped - min) / (double) (max - min);
        int ord = lo.ordinal() + (int) Math.floor(t * (hi.ordinal() - lo.ordinal()) + 1e-9);
        return SpellRarity.values()[ord];
    }

    /** Lowest level at which the spell has the given rarity, or -1 if no level has it. */
    public int getMinLevelForRarity(SpellRarity rarity) {
        for (int l = getMinLevel(); l <= getMaxLevel(); l++) {
            if (getRarity(l) == rarity) {
                return l;
            }
        }
        return -1;
    }

    public CastType getCastType() {
        return castType;
    }

    public int getManaCost(int level) {
        return baseManaCost + manaCostPerLevel * (level - getMinLevel());
    }

    /** Cooldown in ticks. */
    public int getSpellCooldown() {
        return cooldownTicks;
    }

    /** Per-level description lines (damage, range, ...); none by default. */
    public List<MutableComponent> getUniqueInfo(int spellLevel, @Nullable LivingEntity caster) {
        return List.of();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True when the spell needs no learning or the player's synced data has it learned. */
    public boolean isLearned(@Nullable Player player) {
        if (player == null) {
            return false;
        }
        return !requiresLearning() || MagicData.getPlayerMagicData(player).getSyncedData().isSpellLearned(this);
    }

    /** The spell's own message for a cast attempt while locked, or null for the generic one. */
    @Nullable
    public Component getLockedMessage() {
        return lockedMessage;
    }

    @Override
    public String toString() {
        return getSpellId();
    }
}
