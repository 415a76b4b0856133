// Stand-in host (not a Minecraft or NeoForge class): plays NeoForge's and Minecraft's part around the mod, booting it as FML does and posting the events the game posts.
package stubhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.niko.voicespells.spells.SpellCaster;
import com.obretia.nomorespellbooks.client.NmsClient;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.client.PresetWheel;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SimpleSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import top.theillusivec4.curios.api.CuriosApi;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * One JVM holds one booted mod (FML constructs a mod once), a server that can be restarted, and one
 * local client that shows one player at a time. Everything runs on the calling thread.
 */
public final class Host {
    private static Host instance;

    public final ModContainer container;
    public final IEventBus modBus;
    public final Map<ResourceLocation, LayeredDraw.Layer> layers;
    public MinecraftServer server;
    @Nullable
    public Path datapack;
    /** Saved player data by name. */
    private final Map<String, Saved> saves = new HashMap<>();
    private double mouseX;
    private double mouseY;

    /** Boots the mod once per JVM as FML and NeoForge do, on the physical client. */
    public static synchronized Host get() {
        if (instance == null) instance = new Host();
        return instance;
    }

    private Host() {
        FMLEnvironment.dist = Dist.CLIENT;
        registerSpells();
        // As the loader does: the mod's metadata names its id, which must match the @Mod class, and its mixin configs.
        String modsToml = resource("META-INF/neoforge.mods.toml");
        String modId = tomlValues(modsToml, "modId").get(0);
        if (!NoMoreSpellbooks.class.getAnnotation(Mod.class).value().equals(modId)) {
            throw new IllegalStateException("No @Mod class for mod id " + modId);
        }
        SpellCaster.MIXIN_CONFIGS.addAll(tomlValues(modsToml, "config"));
        container = new ModContainer(modId);
        modBus = container.getEventBus();
        new NoMoreSpellbooks(modBus, container);
        // FML's scan registers @EventBusSubscriber classes on the game bus.
        NeoForge.EVENT_BUS.register(NmsClient.class);
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        KeyMapping[] mappings = keys.getMappings().toArray(KeyMapping[]::new);
        RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();
        modBus.post(guiLayers);
        layers = guiLayers.getLayers();
        // Each player's client: the registered mappings are the ones it can bind (Controls lists
        // options.keyMappings); its own state is the client data of the mod and of Iron's, and its keyboard.
        Net.clients(() -> {
            Minecraft mc = Minecraft.reset();
            mc.options.keyMappings = mappings;
            mc.getWindow().setScreenSize(960, 540);
            return mc;
        }, NmsClientData.class, PresetWheel.class, ClientMagicData.class, KeyMapping.class);
    }

    private static String resource(String name) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("Missing " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The quoted values of {@code key = "..."} lines of a TOML file, in order. */
    private static List<String> tomlValues(String toml, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        List<String> out = new ArrayList<>();
        while (m.find()) out.add(m.group(1));
        return out;
    }

    /**
     * Iron's spells of the stand-in world: different level ranges and rarities, one that must be
     * learned, and fifty more by school, so that a codex of all of them fills more than one page.
     */
    private static void registerSpells() {
        SchoolType fire = new SchoolType(irons("fire"), ChatFormatting.GOLD);
        SchoolType holy = new SchoolType(irons("holy"), ChatFormatting.YELLOW);
        SchoolType lightning = new SchoolType(irons("lightning"), ChatFormatting.AQUA);
        SchoolType eldritch = new SchoolType(irons("eldritch"), ChatFormatting.DARK_PURPLE);
        SchoolType ice = new SchoolType(irons("ice"), ChatFormatting.BLUE);
        SpellRegistry.register(new SimpleSpell(irons("firebolt"), 1, 10, SpellRarity.COMMON, false, fire));
        SpellRegistry.register(new SimpleSpell(irons("fireball"), 1, 5, SpellRarity.RARE, false, fire));
        SpellRegistry.register(new SimpleSpell(irons("heal"), 1, 10, SpellRarity.COMMON, SpellRarity.EPIC, false, holy));
        SpellRegistry.register(new SimpleSpell(irons("lightning_bolt"), 1, 3, SpellRarity.UNCOMMON, false, lightning));
        SpellRegistry.register(new SimpleSpell(irons("eldritch_blast"), 1, 5, SpellRarity.EPIC, true, eldritch));
        Map<SchoolType, String> more = new LinkedHashMap<>();
        more.put(fire, "flame_lance ember_shower heat_wave magma_spike cinder_cloak fire_ring blazing_dash scorch inferno_pillar smoke_veil");
        more.put(holy, "blessing radiant_shield purify sunbeam sanctuary divine_light restore halo judgment guardian_aura");
        more.put(lightning, "static_field chain_spark storm_call thunder_clap volt_step arc_whip charged_orb shock_nova tempest ion_surge");
        more.put(eldritch, "void_gaze mind_lash abyssal_grip rift_tear whispering_dread star_fall null_zone echo_shard warp shadow_bind");
        more.put(ice, "frost_bolt ice_wall glacial_spike snowstorm frozen_path chill_touch hail rime_armor cold_snap blizzard");
        more.forEach((school, names) -> {
            String[] ids = names.split(" ");
            for (int i = 0; i < ids.length; i++) {
                SpellRegistry.register(new SimpleSpell(irons(ids[i]), 1, 3 + i % 6, SpellRarity.values()[i % 4], false, school));
            }
        });
    }

    private static ResourceLocation irons(String path) {
        return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
    }

    /** Starts a fresh server (configs at their defaults) whose datapack is the folder given, or none. */
    public MinecraftServer startServer(@Nullable Path datapack) {
        stopServer();
        for (ModConfig config : container.getConfigs()) ((ModConfigSpec) config.getSpec()).resetToDefaults();
        this.datapack = datapack;
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        server.reloadHook = this::reload;
        server.getCommands();
        reload();
        return server;
    }

    /** Logs every player out and drops the server; saved player data stays for the next one. */
    public void stopServer() {
        if (server == null) return;
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leave(p);
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
        saves.clear();
        // The world's own data (Iron's magic data, Curios stacks) and the players' clients go with it.
        MagicData.resetAll();
        CuriosApi.reset();
        Net.closeClients();
    }

    /** A datapack (re)load: the reload listeners read the datapack, then every player gets the sync. */
    private void reload() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        NeoForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            if (listener instanceof SimpleJsonResourceReloadListener json) {
                json.reloadFrom(datapack == null ? List.of() : List.of(datapack));
            }
        }
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    /** A player joins: saved data is read back through the attachment codecs; the client shows the first one. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name, id);
        Saved saved = saves.get(name);
        if (saved != null) saved.load(p);
        server.getPlayerList().add(p);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), p));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        if (Net.shown() == null) show(p);
        else Net.syncClientWorld();
        return p;
    }

    /** A player leaves: its data is written through the attachment codecs and its own client logs out. */
    public void leave(ServerPlayer p) {
        boolean shown = Net.shown() == p;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        saves.put(p.getScoreboardName(), Saved.of(p));
        server.getPlayerList().remove(p);
        Net.onClientOf(p.getUUID(), () -> {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(p));
            Minecraft.getInstance().setScreen(null);
        });
        if (shown) {
            List<ServerPlayer> online = server.getPlayerList().getPlayers();
            show(online.isEmpty() ? null : online.get(0));
        }
    }

    /** What the game saves with a player: attachments through their codecs, attribute base values, the inventory and cursor. */
    private record Saved(JsonObject data, Inventory inventory, ItemStack cursor) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        static Saved of(ServerPlayer p) {
            JsonObject out = new JsonObject();
            p.attachments().forEach((type, value) -> {
                Codec codec = type.codec();
                if (codec != null) out.add(idOf(type).toString(), (JsonElement) codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
            });
            JsonObject attributes = new JsonObject();
            p.attributes().forEach((attribute, instance) -> attributes.addProperty(idOf(attribute).toString(), instance.getBaseValue()));
            out.add("attributes", attributes);
            Inventory inventory = new Inventory(p);
            inventory.replaceWith(p.getInventory());
            return new Saved(out, inventory, p.containerMenu.getCarried().copy());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void load(ServerPlayer p) {
            DeferredRegister.ALL_ENTRIES.forEach((id, value) -> {
                if (value instanceof AttachmentType type && type.codec() != null && data.has(id.toString())) {
                    p.setData(type, type.codec().parse(JsonOps.INSTANCE, data.get(id.toString())).getOrThrow());
                }
            });
            JsonObject attributes = data.getAsJsonObject("attributes");
            p.attributes().forEach((attribute, instance) -> {
                JsonElement base = attributes.get(idOf(attribute).toString());
                if (base != null) instance.setBaseValue(base.getAsDouble());
            });
            p.getInventory().replaceWith(inventory);
            p.containerMenu.setCarried(cursor.copy());
        }
    }

    private static ResourceLocation idOf(Object registered) {
        return DeferredRegister.ALL_ENTRIES.entrySet().stream().filter(e -> e.getValue() == registered)
                .map(Map.Entry::getKey).findFirst().orElseThrow();
    }

    /** Shows {@code p}'s own client (null: none), which takes the input from now on. */
    public void show(@Nullable ServerPlayer p) {
        Net.show(p);
        Minecraft.getInstance().runTasks();
    }

    /** The client, showing {@code p}, sends a payload to the server (as the codex GUI does). */
    public void send(ServerPlayer p, CustomPacketPayload payload) {
        show(p);
        PacketDistributor.sendToServer(payload);
        Minecraft.getInstance().runTasks();
    }

    public void op(ServerPlayer p) {
        server.getPlayerList().op(p.getGameProfile());
    }

    /** Runs a command line as the player; returns the command's result (0 on failure). */
    public int command(ServerPlayer p, String line) {
        int result = server.getCommands().performPrefixedCommand(new CommandSourceStack(p), line);
        Minecraft.getInstance().runTasks();
        return result;
    }

    public ItemStack giveScroll(ServerPlayer p, String spell, int level) {
        AbstractSpell s = SpellRegistry.getSpell(ResourceLocation.parse(spell));
        ItemStack stack = ((Scroll) ItemRegistry.SCROLL.get()).createScroll(s, level);
        p.getInventory().add(stack.copy());
        return stack;
    }

    /** An Iron's spellbook holding the spells given as id, level, id, level... in that order. */
    public ItemStack giveSpellbook(ServerPlayer p, String... spellsAndLevels) {
        ItemStack stack = ItemRegistry.IRON_SPELL_BOOK.get().createBook();
        ISpellContainerMutable spells = ISpellContainer.get(stack).mutableCopy();
        for (int i = 0; i + 1 < spellsAndLevels.length; i += 2) {
            spells.addSpellAtIndex(SpellRegistry.getSpell(ResourceLocation.parse(spellsAndLevels[i])),
                    Integer.parseInt(spellsAndLevels[i + 1]), i / 2, false);
        }
        ISpellContainer.set(stack, spells);
        p.getInventory().add(stack.copy());
        return stack;
    }

    public ItemStack give(ServerPlayer p, String itemId, int count) {
        ResourceLocation id = ResourceLocation.parse(itemId);
        Item item = ItemRegistry.getItems().stream().filter(i -> i.getId().equals(id)).findFirst()
                .orElseGet(() -> new Item(id));
        ItemStack stack = new ItemStack(item, count);
        p.getInventory().add(stack.copy());
        return stack;
    }

    /** Edits a COMMON or CLIENT config value by its path (e.g. allowUnlearn) as a file edit would. */
    public void setConfig(String path, String value) {
        for (ModConfig config : container.getConfigs()) {
            ModConfigSpec spec = (ModConfigSpec) config.getSpec();
            for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> e : spec.getValues().entrySet()) {
                if (e.getKey().equals(path) || e.getKey().endsWith("." + path)) {
                    setValue(e.getValue(), value);
                    modBus.post(new ModConfigEvent.Reloading(config));
                    Minecraft.getInstance().runTasks();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No config value " + path);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setValue(ModConfigSpec.ConfigValue value, String text) {
        Object def = value.getDefault();
        Object parsed = def instanceof Boolean ? Boolean.valueOf(text) : def instanceof Integer ? Integer.valueOf(text)
                : def instanceof Double ? Double.valueOf(text) : text;
        value.set(parsed);
    }

    /** N ticks: the server's tick (the levels' game time), each server player's tick, then each player's client's tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
            for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
                Net.onClientOf(p.getUUID(), () -> {
                    Minecraft mc = Minecraft.getInstance();
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    mc.tickScreen();
                    mc.runTasks();
                });
            }
        }
    }

    /** Death, drops and respawn as the server runs them; returns the respawned player. */
    public ServerPlayer kill(ServerPlayer p) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(p)).isCanceled()) return p;
        p.setHealth(0);
        List<ItemEntity> drops = new ArrayList<>();
        // Curios adds the stacks of its slots to the death drops.
        CuriosApi.getCuriosInventory(p).ifPresent(h -> h.getCurios().values().forEach(slots -> {
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack stack = slots.getStacks().getStackInSlot(i);
                slots.getStacks().setStackInSlot(i, ItemStack.EMPTY);
                if (!stack.isEmpty()) drops.add(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), stack));
            }
        }));
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack stack = p.getInventory().removeItemNoUpdate(i);
            if (!stack.isEmpty()) drops.add(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), stack));
        }
        if (!p.containerMenu.getCarried().isEmpty()) {
            drops.add(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), p.containerMenu.getCarried()));
            p.containerMenu.setCarried(ItemStack.EMPTY);
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(p, drops, false)).isCanceled()) {
            drops.forEach(p.level()::addFreshEntity);
        }
        ServerPlayer fresh = server.getPlayerList().respawn(p, false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, p, true));
        Net.syncClientWorld();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        Minecraft.getInstance().runTasks();
        return fresh;
    }

    public void changeDimension(ServerPlayer p, String dimension) {
        ResourceKey<Level> from = p.level().dimension();
        Level to = server.getLevel(dimension);
        if (to == null) to = server.createLevel(dimension);
        p.level().removeEntity(p);
        p.setLevel(to);
        to.addFreshEntity(p);
        Net.syncClientWorld();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, from, to.dimension()));
        Minecraft.getInstance().runTasks();
    }

    /** Tosses the whole stack in an inventory slot (-1: the cursor); returns what landed in the world. */
    public ItemStack toss(ServerPlayer p, int slot) {
        ItemStack stack;
        if (slot < 0) {
            stack = p.containerMenu.getCarried();
            p.containerMenu.setCarried(ItemStack.EMPTY);
        } else {
            stack = p.getInventory().removeItemNoUpdate(slot);
        }
        ItemEntity entity = p.drop(stack, true);
        if (entity == null) return ItemStack.EMPTY;
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(entity, p)).isCanceled()) {
            p.level().removeEntity(entity);
            p.getInventory().add(entity.getItem());
            return ItemStack.EMPTY;
        }
        return entity.getItem();
    }

    // ---- The local client's input ----

    public KeyMapping key(String name) {
        return Arrays.stream(Minecraft.getInstance().options.keyMappings).filter(k -> k.getName().equals(name) || k.getName().endsWith("." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
    }

    /**
     * Holds or releases a key mapping's key, as the player's key does: an open screen takes the key
     * (keyPressed / keyReleased), else the mapping is set. A release always lets the mapping go, so
     * none stays held behind a screen.
     */
    public void setKey(String name, boolean down) {
        KeyMapping mapping = key(name);
        Minecraft mc = Minecraft.getInstance();
        int code = mapping.getKey().getValue();
        if (mc.screen == null) mapping.setDown(down);
        else if (down) mc.screen.keyPressed(code, 0, 0);
        else {
            mc.screen.keyReleased(code, 0, 0);
            mapping.setDown(false);
        }
        mc.runTasks();
    }

    /** Moves the pointer to a GUI-scaled position. */
    public void mouse(double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        mouseX = x;
        mouseY = y;
        double scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.setPos(x * scale, y * scale);
    }

    public boolean mouseDown(double x, double y) {
        mouse(x, y);
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.setLeftPressed(true);
        boolean used = mc.screen != null && mc.screen.mouseClicked(x, y, 0);
        mc.runTasks();
        return used;
    }

    public boolean drag(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouse(x, y);
        Minecraft mc = Minecraft.getInstance();
        boolean used = mc.screen != null && mc.screen.mouseDragged(x, y, 0, dx, dy);
        mc.runTasks();
        return used;
    }

    public boolean mouseUp(double x, double y) {
        mouse(x, y);
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.setLeftPressed(false);
        boolean used = mc.screen != null && mc.screen.mouseReleased(x, y, 0);
        mc.runTasks();
        return used;
    }

    public void click(double x, double y) {
        mouseDown(x, y);
        mouseUp(x, y);
    }

    public void scroll(double x, double y, double amount) {
        mouse(x, y);
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, amount);
        mc.runTasks();
    }

    public void type(String text) {
        Minecraft mc = Minecraft.getInstance();
        for (char c : text.toCharArray()) if (mc.screen != null) mc.screen.charTyped(c, 0);
        mc.runTasks();
    }

    /** Presses and releases a GLFW key code on the open screen. */
    public void keyCode(int code) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            mc.screen.keyPressed(code, 0, 0);
            if (mc.screen != null) mc.screen.keyReleased(code, 0, 0);
        }
        mc.runTasks();
    }

    /** One frame: the open screen, then the HUD layers, drawn at the pointer's position. */
    public GuiGraphics frame() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (mc.screen != null) mc.screen.render(g, (int) mouseX, (int) mouseY, 0f);
        for (LayeredDraw.Layer layer : layers.values()) layer.render(g, DeltaTracker.ONE);
        return g;
    }

    /** Centre of a visible widget with this message, else of a drawn text or texture id containing it. */
    public double[] locate(String label) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            for (GuiEventListener child : mc.screen.children()) {
                if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) {
                    return new double[] {w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0};
                }
            }
        }
        for (GuiGraphics.Draw d : frame().draws) {
            if (d instanceof GuiGraphics.Text t && t.text().contains(label)) {
                return new double[] {t.x() + mc.font.width(t.text()) / 2.0, t.y() + 4};
            }
            if (d instanceof GuiGraphics.Texture t && t.id().toString().contains(label)) {
                return new double[] {t.x() + t.w() / 2.0, t.y() + t.h() / 2.0};
            }
        }
        throw new IllegalArgumentException("nothing drawn labelled " + label);
    }

    public double mouseX() {
        return mouseX;
    }

    public double mouseY() {
        return mouseY;
    }

    @Nullable
    public static AttributeInstance attribute(ServerPlayer p, String id) {
        Object attribute = DeferredRegister.ALL_ENTRIES.get(ResourceLocation.parse(id));
        return attribute instanceof Attribute a ? p.attributes().get(a) : null;
    }
}
