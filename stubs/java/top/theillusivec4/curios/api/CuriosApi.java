// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi: per-player curio slots built from slot datapack JSON.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Slot types come from classpath files {@code data/<ns>/curios/slots/<id>.json} ({"size": n}, default 1) and
 * are given to players by {@code data/<ns>/curios/entities/*.json} ({"entities":["minecraft:player"],
 * "slots":[ids]}). Only the "minecraft:player" entity is supported. Each player (by UUID) keeps its stacks.
 */
public final class CuriosApi {
    private static final Pattern FILE = Pattern.compile("data/([^/]+)/curios/(slots|entities)/([^/]+)\\.json");
    private static final String[] KNOWN = {
        "data/nomorespellbooks/curios/slots/spell_codex.json",
        "data/nomorespellbooks/curios/entities/spell_codex.json"};

    /** Player slot id -> size, in the order assigned; null until loaded. */
    private static Map<String, Integer> playerSlots;
    /**
     * Stacks are kept in this static map by UUID and are never saved, so they outlive any one
     * entity object until reset; real Curios stores each entity's curios on the entity itself.
     */
    private static final Map<UUID, Handler> HANDLERS = new HashMap<>();

    private CuriosApi() {
    }

    /** The entity's curio slots: present for players, empty for other entities. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Non-players always get empty here, even when an entities file names their type; real
        // Curios can give slots to other living entity types through those files.
        if (!(entity instanceof Player)) {
            return Optional.empty();
        }
        Handler h = HANDLERS.computeIfAbsent(entity.getUUID(), k -> new Handler());
        h.wearer = entity;
        return Optional.of(h);
    }

    /** Slot ids (-> size) every player gets. */
    public static Map<String, Integer> getPlayerSlots() {
        return Collections.unmodifiableMap(slots());
    }

    /** Host hook: forgets every player's stacks and reloads the slot files. */
    public static void reset() {
        HANDLERS.clear();
        playerSlots = null;
    }

    private static Map<String, Integer> slots() {
        if (playerSlots == null) {
            playerSlots = load();
        }
        return playerSlots;
    }

    private static Map<String, Integer> load() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = CuriosApi.class.getClassLoader();
        }
        TreeSet<String> paths = new TreeSet<>(Arrays.asList(KNOWN));
        try {
            // Slot and entity files are found by scanning the classpath once and caching the
            // result until reset, not by reading the loaded datapacks on each reload as real
            // Curios does.
            Enumeration<URL> roots = cl.getResources("data");
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), paths);
            }
        } catch (IOException ignored) {
            // fall back to the known paths
        }
        Map<String, Integer> sizes = new HashMap<>();
        Map<String, Integer> out = new LinkedHashMap<>();
        for (int pass = 0; pass < 2; pass++) {
            for (String path : paths) {
                Matcher m = FILE.matcher(path);
                if (!m.matches() || (pass == 0) != m.group(2).equals("slots")) {
                    continue;
                }
                JsonObject json = read(cl, path);
                if (json == null) {
                    continue;
                }
                if (pass == 0) {
                    sizes.put(m.group(3), json.has("size") ? json.get("size").getAsInt() : 1);
                } else if (json.has("entities") && json.has("slots") && forPlayer(json)) {
                    for (JsonElement e : json.getAsJsonArray("slots")) {
                        Integer size = sizes.get(e.getAsString());
                        if (size != null) {
                            out.put(e.getAsString(), size);
                        }
                    }
                }
            }
        }
        return out;
    }

    private static boolean forPlayer(JsonObject json) {
        for (JsonElement e : json.getAsJsonArray("entities")) {
            String s = e.getAsString();
            if (s.equals("minecraft:player") || s.equals("player")) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject read(ClassLoader cl, String path) {
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds the "data/..." resource paths found under a classpath "data" root (directory or jar). */
    private static void collect(URL root, TreeSet<String> paths) {
        try {
            if ("file".equals(root.getProtocol())) {
                Path dir = Paths.get(root.toURI());
                Path base = dir.getParent();
                try (Stream<Path> s = Files.walk(dir)) {
                    s.filter(Files::isRegularFile)
                            .forEach(p -> paths.add(base.relativize(p).toString().replace('\\', '/')));
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection c = (JarURLConnection) root.openConnection();
                c.setUseCaches(false);
                try (JarFile jar = c.getJarFile()) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        String name = en.nextElement().getName();
                        if (name.startsWith("data/")) {
                            paths.add(name);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // unreadable root: skip it
        }
    }

    private static final class Handler implements ICuriosItemHandler {
        private final Map<String, Stacks> curios = new LinkedHashMap<>();
        private LivingEntity wearer;

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            for (Map.Entry<String, Integer> e : slots().entrySet()) {
                Stacks s = curios.computeIfAbsent(e.getKey(), Stacks::new);
                s.resize(e.getValue());
            }
            return Collections.unmodifiableMap(curios);
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(getCurios().get(identifier));
        }

        @Override
        public LivingEntity getWearer() {
            return wearer;
        }
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final String id;
        private ItemStack[] stacks = new ItemStack[0];

        Stacks(String id) {
            this.id = id;
        }

        void resize(int size) {
            int old = stacks.length;
            if (old != size) {
                stacks = Arrays.copyOf(stacks, size);
                for (int i = old; i < size; i++) {
                    stacks[i] = ItemStack.EMPTY;
                }
            }
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public String getIdentifier() {
            return id;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack == null ? ItemStack.EMPTY : stack;
        }

        @Override
        public String toString() {
            return id + Arrays.toString(stacks);
        }
    }
}
