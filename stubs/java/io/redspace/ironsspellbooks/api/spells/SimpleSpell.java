// Host's concrete spell (not part of Iron's API): a data-only AbstractSpell the stand-in host registers.
package io.redspace.ironsspellbooks.api.spells;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Data-only spell for the host. With the contract constructor the rarity given is the rarity at the
 * min level and it rises to LEGENDARY at the max level (a single-level spell keeps it); use the
 * other constructor to cap the top rarity. Setters return this for chaining.
 */
public class SimpleSpell extends AbstractSpell {
    private final ResourceLocation id;
    private final int minLevel;
    private final int maxLevel;
    private final SpellRarity minRarity;
    private final SpellRarity maxRarity;
    private final boolean needsLearning;
    @Nullable
    private final SchoolType school;
    @Nullable
    private BiFunction<Integer, LivingEntity, List<MutableComponent>> info;

    public SimpleSpell(ResourceLocation id, int minLevel, int maxLevel, SpellRarity rarity, boolean needsLearning,
                       @Nullable SchoolType school) {
        this(id, minLevel, maxLevel, rarity, SpellRarity.LEGENDARY, needsLearning, school);
    }

    public SimpleSpell(ResourceLocation id, int minLevel, int maxLevel, SpellRarity minRarity, SpellRarity maxRarity,
                       boolean needsLearning, @Nullable SchoolType school) {
        this.id = id;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.minRarity = minRarity;
        this.maxRarity = maxRarity.ordinal() < minRarity.ordinal() ? minRarity : maxRarity;
        this.needsLearning = needsLearning;
        this.school = school;
    }

    public SimpleSpell mana(int base, int perLevel) {
        this.baseManaCost = base;
        this.manaCostPerLevel = perLevel;
        return this;
    }

    public SimpleSpell cooldown(int ticks) {
        this.cooldownTicks = ticks;
        return this;
    }

    public SimpleSpell castType(CastType type) {
        this.castType = type;
        return this;
    }

    public SimpleSpell lockedMessage(@Nullable Component message) {
        this.lockedMessage = message;
        return this;
    }

    /** Supplies the per-level info lines (level, caster) -> lines. */
    public SimpleSpell info(BiFunction<Integer, LivingEntity, List<MutableComponent>> info) {
        this.info = info;
        return this;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return id;
    }

    @Override
    public int getMinLevel() {
        return minLevel;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public SpellRarity getMinRarity() {
        return minRarity;
    }

    @Override
    public SpellRarity getMaxRarity() {
        return maxRarity;
    }

    @Override
    @Nullable
    public SchoolType getSchoolType() {
        return school;
    }

    @Override
    public boolean requiresLearning() {
        return needsLearning;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, @Nullable LivingEntity caster) {
        return info == null ? List.of() : new ArrayList<>(info.apply(spellLevel, caster));
    }
}
