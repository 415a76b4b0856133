/*
 * Mod entry point. The constructor wires deferred registers, config specs and event listeners onto
 * the mod bus and the game bus. The private handlers forward game events to the server handler and
 * the settings sync. Payload registration pairs every packet type with its codec and handler:
 * client-to-server for player actions, server-to-client for sync. Per-player state is pushed on
 * login, respawn and dimension change, and login also seeds the spell slot attribute once. Config
 * reloads and datapack syncs resend settings to the affected players.
 */
package com.obretia.nomorespellbooks;

import com.mojang.logging.LogUtils;
import com.obretia.nomorespellbooks.client.NmsClient;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.client.PresetWheel;
import com.obretia.nomorespellbooks.command.NmsCommands;
import com.obretia.nomorespellbooks.curio.VirtualSpellbookManager;
import com.obretia.nomorespellbooks.data.NmsAttachments;
import com.obretia.nomorespellbooks.data.SpellCostsReload;
import com.obretia.nomorespellbooks.data.SpellTimesReload;
import com.obretia.nomorespellbooks.event.SpellSelectionHandler;
import com.obretia.nomorespellbooks.event.SpellTaskHandler;
import com.obretia.nomorespellbooks.network.NmsPayloads;
import com.obretia.nomorespellbooks.network.NmsServerHandler;
import com.obretia.nomorespellbooks.network.NmsSettings;
import com.obretia.nomorespellbooks.world.NmsAttributes;
import com.obretia.nomorespellbooks.world.NmsGameRules;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(NoMoreSpellbooks.MODID)
public class NoMoreSpellbooks {
    /**
     * Namespace for every id built by loc, and the id under which the mod is loaded.
     */
    public static final String MODID = "nomorespellbooks";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Prefixes a path with the mod namespace, e.g. loc("spell_slots") gives
     * nomorespellbooks:spell_slots.
     */
    public static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Lifecycle and registry listeners go on modBus and gameplay listeners on NeoForge.EVENT_BUS,
     * because each event type is posted on only one of the two buses.
     */
    public NoMoreSpellbooks(IEventBus modBus, ModContainer container) {
        LOG.info("No More Spellbooks initializing");
        // Deferred registers are attached during construction so they are in place before the
        // registry events fire.
        NmsAttachments.TYPES.register(modBus);
        NmsAttributes.ATTRIBUTES.register(modBus);
        modBus.addListener(NmsAttributes::onAttributeModify);
        modBus.addListener(this::onConfigReload);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
        modBus.addListener(this::registerPayloads);
        modBus.addListener(this::commonSetup);
        NeoForge.EVENT_BUS.addListener(NmsCommands::register);
        NeoForge.EVENT_BUS.addListener(this::onLogin);
        NeoForge.EVENT_BUS.addListener(this::onLogout);
        // LOWEST priority makes this run after listeners at higher priorities for the same death.
        // Canceled events are not delivered to this listener, so a death that another listener
        // cancels never reaches onDeath.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onDeath);
        NeoForge.EVENT_BUS.addListener(this::onRespawn);
        NeoForge.EVENT_BUS.addListener(this::onClone);
        NeoForge.EVENT_BUS.addListener(this::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(SpellSelectionHandler::onSpellSelection);
        NeoForge.EVENT_BUS.addListener(this::onAddReloadListener);
        NeoForge.EVENT_BUS.addListener(this::onDatapackSync);
        NeoForge.EVENT_BUS.addListener(SpellTaskHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(VirtualSpellbookManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(VirtualSpellbookManager::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(VirtualSpellbookManager::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(VirtualSpellbookManager::onItemToss);
        // These listeners are added only on the physical client, so the client classes they
        // reference are not needed on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(NmsClient::registerKeys);
            modBus.addListener(PresetWheel::registerLayer);
        }
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Network protocol version "5".
        PayloadRegistrar reg = event.registrar("5");
        reg.playToServer(NmsPayloads.LearnSpell.TYPE, NmsPayloads.LearnSpell.CODEC, NmsServerHandler::learn);
        reg.playToServer(NmsPayloads.InstallSpell.TYPE, NmsPayloads.InstallSpell.CODEC, NmsServerHandler::install);
        reg.playToServer(NmsPayloads.SetLevel.TYPE, NmsPayloads.SetLevel.CODEC, NmsServerHandler::setLevel);
        reg.playToServer(NmsPayloads.Uninstall.TYPE, NmsPayloads.Uninstall.CODEC, NmsServerHandler::uninstall);
        reg.playToServer(NmsPayloads.UnlearnSpell.TYPE, NmsPayloads.UnlearnSpell.CODEC, NmsServerHandler::unlearn);
        reg.playToServer(NmsPayloads.ReorderInstalled.TYPE, NmsPayloads.ReorderInstalled.CODEC, NmsServerHandler::reorder);
        reg.playToClient(NmsPayloads.SyncLearned.TYPE, NmsPayloads.SyncLearned.CODEC, NmsClientData::onSyncLearned);
        reg.playToClient(NmsPayloads.SyncInstalled.TYPE, NmsPayloads.SyncInstalled.CODEC, NmsClientData::onSyncInstalled);
        reg.playToServer(NmsPayloads.CancelTask.TYPE, NmsPayloads.CancelTask.CODEC, (p, c) -> NmsServerHandler.cancelTask(p, c));
        reg.playToClient(NmsPayloads.SyncTask.TYPE, NmsPayloads.SyncTask.CODEC, NmsClientData::onSyncTask);
        reg.playToClient(NmsPayloads.SyncSettings.TYPE, NmsPayloads.SyncSettings.CODEC, NmsClientData::onSyncSettings);
        reg.playToServer(NmsPayloads.TeachRequest.TYPE, NmsPayloads.TeachRequest.CODEC, (p, c) -> NmsServerHandler.teachRequest(p, c));
        reg.playToClient(NmsPayloads.TeachOffer.TYPE, NmsPayloads.TeachOffer.CODEC, NmsClientData::onTeachOffer);
        reg.playToServer(NmsPayloads.SetChosenLevel.TYPE, NmsPayloads.SetChosenLevel.CODEC, NmsServerHandler::setChosenLevel);
        reg.playToClient(NmsPayloads.SyncChosenLevels.TYPE, NmsPayloads.SyncChosenLevels.CODEC, NmsClientData::onSyncChosen);
        reg.playToServer(NmsPayloads.SavePreset.TYPE, NmsPayloads.SavePreset.CODEC, NmsServerHandler::savePreset);
        reg.playToServer(NmsPayloads.RenamePreset.TYPE, NmsPayloads.RenamePreset.CODEC, NmsServerHandler::renamePreset);
        reg.playToServer(NmsPayloads.DeletePreset.TYPE, NmsPayloads.DeletePreset.CODEC, NmsServerHandler::deletePreset);
        reg.playToServer(NmsPayloads.MovePreset.TYPE, NmsPayloads.MovePreset.CODEC, NmsServerHandler::movePreset);
        reg.playToServer(NmsPayloads.SwapPreset.TYPE, NmsPayloads.SwapPreset.CODEC, (p, c) -> NmsServerHandler.swapPreset(p, c));
        reg.playToClient(NmsPayloads.SyncPresets.TYPE, NmsPayloads.SyncPresets.CODEC, NmsClientData::onSyncPresets);
        reg.playToServer(NmsPayloads.TeachAnswer.TYPE, NmsPayloads.TeachAnswer.CODEC, (p, c) -> NmsServerHandler.teachAnswer(p, c));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers game rule registration to the main thread, because common setup
        // handlers may run in parallel.
        event.enqueueWork(NmsGameRules::register);
    }

    private void onAddReloadListener(AddReloadListenerEvent event) {
        // Both listeners run on every datapack load and /reload, so the tables they load follow
        // the current datapacks.
        event.addListener(new SpellTimesReload());
        event.addListener(new SpellCostsReload());
    }

    private void onDatapackSync(OnDatapackSyncEvent event) {
        // On a /reload the relevant players are everyone online; when a player joins, only that
        // player is included. Each relevant player receives the settings packet.
        event.getRelevantPlayers().forEach(NmsSettings::sendTo);
    }

    // When the common config file is reloaded, push the new settings to every online player.
    private void onConfigReload(ModConfigEvent.Reloading event) {
        // Reload events for both specs reach this listener, but only the common spec changes what
        // the server sends.
        if (event.getConfig().getSpec() == Config.SPEC) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // There is no server while a client sits outside a world, so the push is skipped then;
            // execute runs it on the server thread.
            if (server != null) {
                server.execute(() -> NmsSettings.sendToAll(server));
            }
        }
    }

    private void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // One-time seeding per player: the attribute owns the budget afterwards.
            if (!NmsAttachments.slotsInitialized(sp)) {
                AttributeInstance slots = sp.getAttribute(NmsAttributes.SPELL_SLOTS);
                if (slots != null) {
                    slots.setBaseValue(Config.defaultSpellSlots());
                }
                // The player is marked even when the attribute is missing, so seeding is attempted
                // only once per player.
                NmsAttachments.markSlotsInitialized(sp);
            }
            NmsSettings.sendTo(sp);
            NmsServerHandler.syncTo(sp);
        }
    }

    private void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            NmsServerHandler.onLogout(sp);
        }
    }

    private void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            NmsServerHandler.onDeath(sp);
        }
    }

    private void onClone(PlayerEvent.Clone event) {
        // Carry the spell slot attribute's base value over to the new player entity.
        AttributeInstance from = event.getOriginal().getAttribute(NmsAttributes.SPELL_SLOTS);
        AttributeInstance to = event.getEntity().getAttribute(NmsAttributes.SPELL_SLOTS);
        if (from != null && to != null) {
            to.setBaseValue(from.getBaseValue());
        }
    }

    private void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Respawning creates a new player entity, so the player's spell data is synced to the
            // client again.
            NmsServerHandler.syncTo(sp);
        }
    }

    private void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // A dimension change also replaces the player entity on the client, so the data is
            // synced again here.
            NmsServerHandler.syncTo(sp);
        }
    }
}
