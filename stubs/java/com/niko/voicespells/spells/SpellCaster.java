// Stand-in for Incantations' com.niko.voicespells.spells.SpellCaster: finds the spellbook a voice-cast spell comes from.
package com.niko.voicespells.spells;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Looks for a real spellbook holding the spell: the Curios "spellbook" slot first, then the inventory.
 * Iron's API is reached through the Method objects passed in (Incantations has no compile-time dependency).
 * It also plays Mixin's part: after computing the result it runs the static {@code @Inject(at = RETURN)}
 * handlers targeting findEquippedSpellbook from the classes listed in the mixin configs ({@link #MIXIN_CONFIGS}).
 */
public class SpellCaster {
    /** The mixin configs the loader hands to Mixin (the host fills it from the mods' neoforge.mods.toml). */
    public static final List<String> MIXIN_CONFIGS = new ArrayList<>();
    private static List<Method> returnInjectors;

    /** Where the spell was found: the book stack, the slot name and the spell's level in it. */
    public static class SlotMatch {
        private final ItemStack stack;
        private final String slot;
        private final int level;

        public SlotMatch(ItemStack stack, String slot, int level) {
            this.stack = stack;
            this.slot = slot;
            this.level = level;
        }

        public ItemStack stack() {
            return stack;
        }

        public String slot() {
            return slot;
        }

        public int level() {
            return level;
        }

        @Override
        public String toString() {
            return "SlotMatch[" + slot + ", level " + level + ", " + stack + "]";
        }
    }

    /**
     * @param spellbookMark class the book's item must be an instance of
     * @param isContainer   static boolean (ItemStack): the stack holds spells
     * @param getContainer  static container (ItemStack)
     * @param indexForSpell container method int (spell): slot index or -1
     * @param getAtIndex    container method spellData (int)
     * @param getLevel      spellData method int ()
     */
    @Nullable
    public static Object findEquippedSpellbook(ServerPlayer player, Object spell, Class<?> spellbookMark,
                                               Method isContainer, Method getContainer, Method indexForSpell,
                                               Method getAtIndex, Method getLevel) {
        Object result = null;
        try {
            List<Object[]> candidates = new ArrayList<>();
            CuriosApi.getCuriosInventory(player).flatMap(h -> h.getStacksHandler("spellbook")).ifPresent(h -> {
                IDynamicStackHandler s = h.getStacks();
                for (int i = 0; i < s.getSlots(); i++) {
                    candidates.add(new Object[] {s.getStackInSlot(i), h.getIdentifier()});
                }
            });
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                candidates.add(new Object[] {inv.getItem(i), "inventory"});
            }
            for (Object[] c : candidates) {
                ItemStack stack = (ItemStack) c[0];
                if (stack.isEmpty() || !spellbookMark.isInstance(stack.getItem())
                        || !Boolean.TRUE.equals(isContainer.invoke(null, stack))) {
                    continue;
                }
                Object container = getContainer.invoke(null, stack);
                int index = (Integer) indexForSpell.invoke(container, spell);
                Object data = index < 0 ? null : getAtIndex.invoke(container, index);
                if (data != null) {
                    result = new SlotMatch(stack, (String) c[1], (Integer) getLevel.invoke(data));
                    break;
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            result = null;
        }
        return runReturnInjectors(new Object[] {player, spell, spellbookMark, isContainer, getContainer,
            indexForSpell, getAtIndex, getLevel}, result);
    }

    /**
     * Host entry point for a voice cast: finds the book for the spell (Iron's API methods wired in).
     * Returns the SlotMatch, or null after telling the player no spellbook holds the spell.
     */
    @Nullable
    public static Object cast(ServerPlayer player, AbstractSpell spell) {
        Object match;
        try {
            match = findEquippedSpellbook(player, spell, SpellBook.class,
                    ISpellContainer.class.getMethod("isSpellContainer", ItemStack.class),
                    ISpellContainer.class.getMethod("get", ItemStack.class),
                    ISpellContainer.class.getMethod("getIndexForSpell", AbstractSpell.class),
                    ISpellContainer.class.getMethod("getSpellAtIndex", int.class),
                    SpellData.class.getMethod("getLevel"));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        if (match == null) {
            player.displayClientMessage(Component.translatable("message.voicespells.no_spellbook"), true);
        }
        return match;
    }

    private static Object runReturnInjectors(Object[] args, Object result) {
        CallbackInfoReturnable<Object> cir = null;
        for (Method m : injectors()) {
            Inject inject = m.getAnnotation(Inject.class);
            cir = new CallbackInfoReturnable<>("findEquippedSpellbook", inject.cancellable(),
                    cir == null ? result : cir.getReturnValue());
            Object[] full = Arrays.copyOf(args, args.length + 1);
            full[args.length] = cir;
            try {
                m.invoke(null, full);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                throw t instanceof RuntimeException r ? r : new IllegalStateException(t);
            }
        }
        return cir == null ? result : cir.getReturnValue();
    }

    /** The RETURN injectors for findEquippedSpellbook in the mixin config's classes (read once). */
    private static List<Method> injectors() {
        if (returnInjectors != null) {
            return returnInjectors;
        }
        List<Method> out = new ArrayList<>();
        ClassLoader cl = SpellCaster.class.getClassLoader();
        for (String config : MIXIN_CONFIGS) {
            try (InputStream in = cl.getResourceAsStream(config)) {
                if (in != null) {
                    JsonObject cfg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    String pkg = cfg.has("package") ? cfg.get("package").getAsString() + "." : "";
                    JsonArray mixins = cfg.has("mixins") ? cfg.getAsJsonArray("mixins") : new JsonArray();
                    for (JsonElement e : mixins) {
                        Class<?> cls;
                        try {
                            cls = Class.forName(pkg + e.getAsString(), true, cl);
                        } catch (ClassNotFoundException | LinkageError missing) {
                            continue; // like a non-required mixin that can't apply
                        }
                        // @Mixin has CLASS retention, so the target can't be checked here: the @Inject method name decides.
                        for (Method m : cls.getDeclaredMethods()) {
                            if (isReturnInjector(m)) {
                                m.setAccessible(true);
                                out.add(m);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot apply " + config, e);
            }
        }
        returnInjectors = out;
        return out;
    }

    private static boolean isReturnInjector(Method m) {
        Inject inject = m.getAnnotation(Inject.class);
        if (inject == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 9) {
            return false;
        }
        boolean named = Arrays.stream(inject.method()).anyMatch(s -> s.split("\\(", 2)[0].equals("findEquippedSpellbook"));
        boolean atReturn = Arrays.stream(inject.at()).map(At::value).anyMatch("RETURN"::equals);
        return named && atReturn;
    }
}
