/*
 * Wraps calls into the Iron's Spells n Spellbooks API as static helpers. With them the rest of the
 * mod can resolve spells, read and change learned state, build tooltips, read scrolls and build
 * spellbook stacks without calling that API directly. Most helpers catch Throwable and return a
 * neutral value (false, null, an empty list, a fallback component) or log at debug level instead
 * of propagating. The learned-state helpers write into the player's MagicData synced data, and
 * reconcileIronsLearned rebuilds that set from enabledSpells plus the ids passed in.
 * installedSpellData chooses its source by side and resolves every id through spell, so unknown or
 * disabled ids drop out.
 */
package com.obretia.nomorespellbooks.bridge;

import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.NmsAttachments;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.item.InkItem;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.util.TooltipsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Access point to the Iron's Spells n Spellbooks API. Access is defensive (try/catch + null
 * checks) so failures in the Iron's API degrade to fallbacks instead of crashing.
 */
public final class IronsSpellsBridge {

    /**
     * Holds only static helpers, and the private constructor keeps it from being instantiated.
     */
    private IronsSpellsBridge() {
    }

    /** The spell for an id, or null if it is missing, the "none" placeholder, or Iron's disabled it. */
    @Nullable
    public static AbstractSpell spell(ResourceLocation id) {
        // Unlike most helpers here this lookup has no try/catch, so an exception from the registry
        // reaches the caller.
        AbstractSpell s = SpellRegistry.getSpell(id);
        // Three rejection cases fold into one null, so callers need a single check. For example, a
        // registered spell whose isEnabled is false still returns null.
        if (s == null || s == SpellRegistry.none() || !s.isEnabled()) {
            return null;
        }
        return s;
    }

    /**
     * spellMin and spellMax are unguarded pass-throughs to the spell's own level bounds.
     */
    public static int spellMin(AbstractSpell s) {
        return s.getMinLevel();
    }

    public static int spellMax(AbstractSpell s) {
        return s.getMaxLevel();
    }

    // ---- Iron's native unlock ---------------------------------------------------------------

    /** True if Iron's gates casting of this spell behind being learned. */
    public static boolean requiresUnlock(AbstractSpell s) {
        // A failure counts as not requiring unlock. isLockedFor then reports the spell as
        // unlocked, so nothing is gated.
        try {
            return s.requiresLearning();
        } catch (Throwable t) {
            return false;
        }
    }

    /** True if the player has Iron's-unlocked this spell (false without a player, true if the check fails). */
    public static boolean isUnlocked(AbstractSpell s, @Nullable Player player) {
        // Without a player every spell reads as not learned. isLockedFor with a null player is
        // therefore true for each spell that requires learning.
        if (player == null) {
            return false;
        }
        try {
            return s.isLearned(player);
        } catch (Throwable t) {
            return true;
        }
    }

    /** Convenience: needs unlocking AND isn't unlocked for this player. */
    public static boolean isLockedFor(AbstractSpell s, @Nullable Player player) {
        // This short-circuits, so isUnlocked runs only when the spell requires learning. A spell
        // with requiresLearning false is never locked, even for a null player.
        return requiresUnlock(s) && !isUnlocked(s, player);
    }

    /** Chat/status message shown when someone tries to cast a locked spell. */
    public static Component lockedMessage(AbstractSpell s) {
        // Uses the spell's own message when it gives one. If it returns null or throws, Iron's
        // generic unlearned-error key is used instead.
        try {
            Component c = s.getLockedMessage();
            if (c != null) {
                return c;
            }
        } catch (Throwable ignored) {
        }
        return Component.translatable("ui.irons_spellbooks.unlearned_error");
    }

    /**
     * Book-style spell tooltip lines: level/rarity header, the spell's own info lines, mana cost,
     * cooldown and school. Text comes from Iron's own lang keys and components (getUniqueInfo,
     * SchoolType, SpellRarity, TooltipsUtils), so non-English languages work.
     */
    public static List<Component> spellTooltip(AbstractSpell spell, int level, @Nullable Player player) {
        List<Component> lines = new ArrayList<>();
        // A null spell yields an empty list rather than an exception.
        if (spell == null) {
            return lines;
        }
        // Levels below 1 are clamped, so level 0 or -3 renders as level 1 in every line below.
        int lvl = Math.max(1, level);
        // 1. Level + rarity header; falls back to a plain level line with the rarity in brackets.
        try {
            // The whole header, both the level component from TooltipsUtils and the rarity name,
            // takes the GRAY style.
            lines.add(
                    Component.translatable("tooltip.irons_spellbooks.level",
                            TooltipsUtils.getLevelComponenet(new SpellData(spell, lvl), player))
                            .append(" ")
                            .append(Component.translatable("tooltip.irons_spellbooks.rarity",
                                    spell.getRarity(lvl).getDisplayName()))
                            .withStyle(ChatFormatting.GRAY));
        } catch (Throwable t) {
            // The fallback passes the raw int as the translation argument. The rarity is appended
            // in its own try, so a rarity failure still leaves the level line.
            MutableComponent c = Component.translatable("tooltip.irons_spellbooks.level", lvl);
            try {
                c.append(" (").append(spell.getRarity(lvl).getDisplayName()).append(")");
            } catch (Throwable ignored) {
            }
            lines.add(c.withStyle(ChatFormatting.GRAY));
        }
        // 2. Per-spell info (damage, range, summon count, …) via the spell's own description API.
        try {
            // If getUniqueInfo throws partway through, the lines already added stay in the list.
            for (MutableComponent c : spell.getUniqueInfo(lvl, player)) {
                lines.add(c);
            }
        } catch (Throwable ignored) {
        }
        // 3. Mana + cooldown: TooltipsUtils' cast-type mana line, cooldown styled to match it.
        CastType castType = safeCastType(spell);
        // Keeps the mana line's style so the cooldown line can copy it. It stays null if the mana
        // line failed, and then the cooldown is left unstyled.
        Style infoStyle = null;
        try {
            MutableComponent mana = TooltipsUtils.getManaCostComponent(castType, spell.getManaCost(lvl));
            infoStyle = mana.getStyle();
            // The blank spacer is added only after the mana component has been built. A failed
            // mana line therefore leaves no stray gap.
            lines.add(Component.empty());
            lines.add(mana);
        } catch (Throwable ignored) {
        }
        try {
            // Cooldown is in ticks, 20 per second. 100 ticks gives 5.0 and prints "5s". 30 ticks
            // gives 1.5, which differs from rint(1.5) = 2.0, and prints "1.50s". Locale.ROOT keeps
            // the decimal point a dot in every locale.
            double secs = spell.getSpellCooldown() / 20.0;
            String s = (secs == Math.rint(secs))
                    ? ((long) secs) + "s"
                    : String.format(Locale.ROOT, "%.2f", secs) + "s";
            MutableComponent cd = Component.translatable("ui.irons_spellbooks.cooldown", s);
            if (infoStyle != null) {
                cd.setStyle(infoStyle);
            }
            lines.add(cd);
        } catch (Throwable ignored) {
        }
        // 4. School.
        try {
            // copy() gives the list its own mutable component, separate from the school's display
            // name.
            SchoolType school = spell.getSchoolType();
            if (school != null) {
                lines.add(school.getDisplayName().copy());
            }
        } catch (Throwable ignored) {
        }
        return lines;
    }

    /**
     * Falls back to INSTANT when the cast type can't be read, so the mana line can still be built.
     */
    private static CastType safeCastType(AbstractSpell spell) {
        try {
            return spell.getCastType();
        } catch (Throwable t) {
            return CastType.INSTANT;
        }
    }

    /** What a scroll contains, read defensively off the ItemStack. */
    public record ScrollInfo(ResourceLocation spellId, int level) {
    }

    /** Spell + level of the first active spell on a scroll ItemStack, or null. */
    @Nullable
    public static ScrollInfo readScroll(ItemStack stack) {
        // Empty stacks and non-Scroll items are rejected before the container API is touched.
        if (stack.isEmpty() || !(stack.getItem() instanceof Scroll)) {
            return null;
        }
        if (!ISpellContainer.isSpellContainer(stack)) {
            return null;
        }
        ISpellContainer c = ISpellContainer.get(stack);
        List<SpellSlot> active = c.getActiveSpells();
        if (active.isEmpty()) {
            return null;
        }
        // Only the first active slot is read, and any further spells on the scroll are ignored.
        SpellData d = active.get(0).spellData();
        return new ScrollInfo(d.getSpell().getSpellResource(), d.getLevel());
    }

    /** Mark a spell as Iron's-learned for the player. */
    public static void markIronsLearned(Player player, ResourceLocation spellId) {
        try {
            // Unlike spell(), this does not filter disabled spells. Only a missing id or the none
            // placeholder is skipped.
            AbstractSpell s = SpellRegistry.getSpell(spellId);
            if (s == null || s == SpellRegistry.none()) {
                return;
            }
            MagicData.getPlayerMagicData(player).getSyncedData().learnSpell(s);
        } catch (Throwable t) {
            NoMoreSpellbooks.LOG.debug("Could not mark Iron's learned: {}", t.toString());
        }
    }

    /**
     * Mirror NMS's per-spell learn state into Iron's own learned set so Iron's native gate
     * agrees. The set is rebuilt: unlock-required spells Iron's currently considers learned are
     * kept, everything else is forgotten, then exactly the spells NMS knows are learned.
     */
    public static void reconcileIronsLearned(Player player, Collection<ResourceLocation> learnedIds) {
        try {
            SyncedSpellData synced = MagicData.getPlayerMagicData(player).getSyncedData();
            List<AbstractSpell> unlocks = new ArrayList<>();
            // Snapshot taken before the set is cleared: enabled spells that require learning and
            // are currently learned. Disabled spells are not enumerated, so their learned state is
            // not carried over.
            for (AbstractSpell s : enabledSpells()) {
                if (requiresUnlock(s) && synced.isSpellLearned(s)) {
                    unlocks.add(s);
                }
            }
            // Clears everything, including spells that don't require learning. The two loops below
            // then re-add the snapshot and the given ids.
            synced.forgetAllSpells();
            for (AbstractSpell s : unlocks) {
                synced.learnSpell(s); // keep Iron's-native learned state untouched
            }
            // Each id is learned whether or not its spell requires learning or is enabled. Only
            // missing ids and the none placeholder are skipped.
            for (ResourceLocation id : learnedIds) {
                AbstractSpell s = SpellRegistry.getSpell(id);
                if (s != null && s != SpellRegistry.none()) {
                    synced.learnSpell(s);
                }
            }
        } catch (Throwable t) {
            NoMoreSpellbooks.LOG.debug("Could not reconcile Iron's learned: {}", t.toString());
        }
    }

    // ---- Registry enumeration ----------------------------------------------------------------

    public static List<AbstractSpell> enabledSpells() {
        // Returns an empty list on failure, so callers such as reconcileIronsLearned simply
        // iterate nothing.
        try {
            return SpellRegistry.getEnabledSpells();
        } catch (Throwable t) {
            return List.of();
        }
    }

    /** Build a transient (non-stored) Iron's spellbook ItemStack carrying the given spells. */
    public static ItemStack buildVirtualSpellbook(List<SpellData> spells) {
        ItemStack book = new ItemStack(ItemRegistry.IRON_SPELL_BOOK.get());
        // Capacity is at least 1, so an empty list still gives a one-slot container. The container
        // is filled through a mutable copy and converted back to immutable before being set on the
        // stack.
        ISpellContainer container = ISpellContainer.create(Math.max(1, spells.size()), true, false);
        ISpellContainerMutable mutable = container.mutableCopy();
        for (int i = 0; i < spells.size(); i++) {
            SpellData sd = spells.get(i);
            // Each spell goes into the slot matching its list index, so the book keeps the input
            // order.
            mutable.addSpellAtIndex(sd.getSpell(), sd.getLevel(), i, false);
        }
        ISpellContainer.set(book, mutable.toImmutable());
        return book;
    }

    public static SpellData spellData(AbstractSpell spell, int level) {
        return new SpellData(spell, level);
    }

    /**
     * The ink item whose rarity matches the spell at this level, via Iron's
     * InkItem.getInkForRarity. Null when no ink exists for the rarity or the API isn't reachable.
     */
    @Nullable
    public static ItemStack inkForSpellAtLevel(AbstractSpell spell, int level) {
        try {
            // The level is clamped to 1 as in spellTooltip, so level 0 asks for the rarity at
            // level 1.
            SpellRarity rarity = spell.getRarity(Math.max(1, level));
            InkItem ink = InkItem.getInkForRarity(rarity);
            // A missing ink gives null, not an empty ItemStack, so callers must null-check.
            return ink == null ? null : new ItemStack(ink);
        } catch (Throwable t) {
            NoMoreSpellbooks.LOG.debug("Could not resolve refund ink: {}", t.toString());
            return null;
        }
    }

    // ---- Installed-loadout SpellData (server attachment / client sync) -----------------------

    /**
     * The player's installed loadout as Iron's {@link SpellData}, in either side's shape:
     * server reads {@link NmsAttachments#installed}, client reads the synced
     * {@link NmsClientData#INSTALLED}. Unresolvable ids are skipped; order follows the
     * installed entries.
     */
    public static List<SpellData> installedSpellData(Player p) {
        ArrayList<SpellData> out = new ArrayList<>();
        // The side comes from the player's level. A client player reads the synced list and a
        // server player reads the attachment.
        if (p.level().isClientSide) {
            for (InstalledEntry e : NmsClientData.INSTALLED) {
                AbstractSpell s = spell(e.spellId());
                if (s != null) {
                    // The stored level is used as is, with no clamping to the spell's min or max.
                    out.add(new SpellData(s, e.level()));
                }
            }
        } else {
            for (InstalledEntry e : NmsAttachments.installed(p).entries()) {
                AbstractSpell s = spell(e.spellId());
                if (s != null) {
                    out.add(new SpellData(s, e.level()));
                }
            }
        }
        return out;
    }
}
