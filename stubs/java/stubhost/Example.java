// Stand-in host's example run (not part of the mod): boots the mod on the stand-in host and runs a script of host actions, printing what a player or admin would see.
package stubhost;

import com.obretia.nomorespellbooks.data.NmsAttachments;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Usage: {@code Example [script-file] [datapack-folder]}; with no script file the script is read
 * from standard input. One action a line; blank lines and lines starting with # are skipped. The
 * actions are listed in the README.
 */
public final class Example {
    private final Host host = Host.get();
    private final PrintStream out;

    private Example(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Path datapack = args.length > 1 ? Path.of(args[1]) : null;
        try (Reader in = args.length > 0 && !args[0].equals("-")
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
            new Example(System.out).run(new BufferedReader(in), datapack);
        }
    }

    private void run(BufferedReader script, Path datapack) throws IOException {
        host.startServer(datapack);
        String line;
        while ((line = script.readLine()) != null) {
            line = line.stripLeading();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                act(line);
            } catch (RuntimeException e) {
                out.println("  error: " + e);
            }
        }
        host.stopServer();
    }

    /** Runs one action; only a partial command line to suggest for keeps its trailing spaces. */
    void act(String raw) {
        String line = raw.strip();
        String[] w = line.split("\\s+");
        String rest = w.length > 1 ? line.substring(line.indexOf(w[1], w[0].length())) : "";
        switch (w[0]) {
            case "join" -> host.join(w[1]);
            case "leave" -> host.leave(host.player(w[1]));
            case "show" -> host.show(host.player(w[1]));
            case "op" -> host.op(host.player(w[1]));
            case "cmd" -> out.println("  result " + host.command(host.player(w[1]), rest.substring(w[1].length()).strip()));
            case "suggest" -> out.println("  suggestions: " + host.server.getCommands().suggest(new CommandSourceStack(host.player(w[1])),
                    raw.substring(raw.indexOf(w[1], w[0].length()) + w[1].length() + 1)));
            case "give" -> {
                ServerPlayer p = host.player(w[1]);
                ItemStack stack = w[2].equals("scroll") ? host.giveScroll(p, w[3], Integer.parseInt(w[4]))
                        : w[2].equals("spellbook") ? host.giveSpellbook(p, Arrays.copyOfRange(w, 3, w.length))
                        : host.give(p, w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                out.println("  gave " + describe(stack));
            }
            case "config" -> host.setConfig(w[1], w[2]);
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "move" -> host.player(w[1]).setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "kill" -> {
                ServerPlayer p = host.player(w[1]);
                List<Entity> before = new ArrayList<>(p.level().entities());
                host.kill(p).level().entities().stream().filter(e -> e instanceof ItemEntity && !before.contains(e))
                        .forEach(e -> out.println("  dropped " + describe(((ItemEntity) e).getItem())));
            }
            case "dimension" -> host.changeDimension(host.player(w[1]), w[2]);
            case "toss" -> out.println("  tossed " + describe(host.toss(host.player(w[1]), Integer.parseInt(w[2]))));
            case "cast" -> out.println("  " + com.niko.voicespells.spells.SpellCaster.cast(host.player(w[1]),
                    SpellRegistry.getSpell(net.minecraft.resources.ResourceLocation.parse(w[2]))));
            case "carry" -> {
                // As a click on a slot of the inventory or the Curios screen: the cursor and the slot swap stacks.
                ServerPlayer p = host.player(w[1]);
                ItemStack cursor = p.containerMenu.getCarried();
                if (w[2].matches("\\d+")) {
                    p.containerMenu.setCarried(p.getInventory().removeItemNoUpdate(Integer.parseInt(w[2])));
                    p.getInventory().setItem(Integer.parseInt(w[2]), cursor);
                } else {
                    IDynamicStackHandler slot = CuriosApi.getCuriosInventory(p).flatMap(h -> h.getStacksHandler(w[2]))
                            .orElseThrow(() -> new IllegalArgumentException("No Curios slot " + w[2])).getStacks();
                    p.containerMenu.setCarried(slot.getStackInSlot(0));
                    slot.setStackInSlot(0, cursor);
                }
            }
            case "select" -> ClientMagicData.getSpellSelectionManager().makeSelection(Integer.parseInt(w[1]));
            case "key" -> {
                switch (w[1]) {
                    case "press" -> { host.setKey(w[2], true); host.setKey(w[2], false); }
                    case "hold" -> host.setKey(w[2], true);
                    case "release" -> host.setKey(w[2], false);
                    default -> throw new IllegalArgumentException("key press|hold|release <mapping>");
                }
            }
            case "keycode" -> host.keyCode(keyCode(w[1]));
            case "type" -> host.type(rest);
            case "mouse" -> { double[] at = target(rest); host.mouse(at[0], at[1]); }
            case "click" -> { double[] at = target(rest); host.click(at[0], at[1]); }
            case "mousedown" -> { double[] at = target(rest); host.mouseDown(at[0], at[1]); }
            case "drag" -> { double[] at = target(rest); host.drag(at[0], at[1]); }
            case "mouseup" -> { double[] at = target(rest); host.mouseUp(at[0], at[1]); }
            case "scroll" -> {
                double[] at = target(rest.substring(0, rest.lastIndexOf(' ')));
                host.scroll(at[0], at[1], Double.parseDouble(w[w.length - 1]));
            }
            case "print" -> print(w[1], w.length > 2 ? host.player(w[2]) : null);
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            default -> Integer.parseInt(name);
        };
    }

    /** "x y", or a label: a widget's message, drawn text or a texture's id in the current frame (its centre). */
    double[] target(String spec) {
        String[] parts = spec.strip().split("\\s+");
        if (parts.length == 2 && parts[0].matches("-?\\d+(\\.\\d+)?") && parts[1].matches("-?\\d+(\\.\\d+)?")) {
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        }
        return host.locate(spec.strip().replaceAll("^\"|\"$", ""));
    }

    private void print(String what, ServerPlayer p) {
        switch (what) {
            case "screen" -> {
                Minecraft mc = Minecraft.getInstance();
                out.println("  screen: " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
                if (mc.screen != null) {
                    for (GuiEventListener child : mc.screen.children()) {
                        if (child instanceof AbstractWidget w && w.visible) {
                            out.printf("  widget \"%s\" at %d,%d %dx%d%s%n", w.getMessage().getString(), w.getX(), w.getY(),
                                    w.getWidth(), w.getHeight(), w.active ? "" : " (inactive)");
                        }
                    }
                }
                for (GuiGraphics.Draw d : host.frame().draws) {
                    if (!(d instanceof GuiGraphics.Fill)) out.println("  " + d);
                }
            }
            case "messages" -> {
                p.actionBarLog.forEach(m -> out.println("  action bar: " + m.getString()));
                p.chatLog.forEach(m -> out.println("  chat: " + m.getString()));
                p.actionBarLog.clear();
                p.chatLog.clear();
            }
            case "inventory" -> {
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    ItemStack s = p.getInventory().getItem(i);
                    if (!s.isEmpty()) out.println("  slot " + i + ": " + describe(s));
                }
                if (!p.containerMenu.getCarried().isEmpty()) out.println("  cursor: " + describe(p.containerMenu.getCarried()));
            }
            case "spells" -> {
                out.println("  iron's learned: " + MagicData.getPlayerMagicData(p).getSyncedData().getLearnedSpells());
                out.println("  codex learned: " + NmsAttachments.learned(p).view());
                out.println("  installed: " + NmsAttachments.installed(p).entries());
                List<SpellSelectionManager.SelectionOption> options = new SpellSelectionManager(p).getAllSpells();
                out.println("  iron's selection: " + options);
            }
            case "curios" -> CuriosApi.getCuriosInventory(p).ifPresent(h -> h.getCurios().forEach((id, handler) -> {
                for (int i = 0; i < handler.getSlots(); i++) {
                    out.println("  " + id + "[" + i + "]: " + describe(handler.getStacks().getStackInSlot(i)));
                }
            }));
            case "attribute" -> out.println("  spell_slots base " + Host.attribute(p, "nomorespellbooks:spell_slots").getBaseValue());
            case "selection" -> {
                SpellSelectionManager manager = ClientMagicData.getSpellSelectionManager();
                out.println("  client selection: " + manager.getAllSpells() + ", selected " + manager.getGlobalSelectionIndex());
            }
            default -> throw new IllegalArgumentException("print screen|selection|messages|inventory|spells|curios|attribute <player>");
        }
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        Component name = stack.getHoverName();
        return stack.getCount() + " x " + name.getString() + " " + stack;
    }
}
