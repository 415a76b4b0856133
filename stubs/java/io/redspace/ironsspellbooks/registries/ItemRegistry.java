// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.registries.ItemRegistry: scroll, inks and the iron spellbook.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.InkItem;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Builds each Iron's item when the class loads, appends it to a shared list in field order, and
 * returns a supplier that always gives back that same instance; getItems shows the list read-only.
 */
public final class ItemRegistry {
    private static final List<Item> ITEMS = new ArrayList<>();

    public static final Supplier<Scroll> SCROLL = register(new Scroll(id("scroll")));
    public static final Supplier<InkItem> COMMON_INK = register(new InkItem(id("common_ink"), SpellRarity.COMMON));
    public static final Supplier<InkItem> UNCOMMON_INK = register(new InkItem(id("uncommon_ink"), SpellRarity.UNCOMMON));
    public static final Supplier<InkItem> RARE_INK = register(new InkItem(id("rare_ink"), SpellRarity.RARE));
    public static final Supplier<InkItem> EPIC_INK = register(new InkItem(id("epic_ink"), SpellRarity.EPIC));
    public static final Supplier<InkItem> LEGENDARY_INK = register(new InkItem(id("legendary_ink"), SpellRarity.LEGENDARY));
    public static final Supplier<SpellBook> IRON_SPELL_BOOK = register(new SpellBook(id("iron_spell_book"), 8));

    private ItemRegistry() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
    }

    private static <T extends Item> Supplier<T> register(T item) {
        ITEMS.add(item);
        return () -> item;
    }

    /** Every Iron's item, in registration order (for the host's item lookup). */
    public static List<Item> getItems() {
        return Collections.unmodifiableList(ITEMS);
    }
}
