/*
 * Pairs a spell id with its installed level and encodes that pair two ways: named fields for saved
 * data, a buffer layout for network sync. The level is not range-checked.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** An installed spell and the level it is installed at. */
public record InstalledEntry(ResourceLocation spellId, int level) {

    public static final Codec<InstalledEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("spell").forGetter(InstalledEntry::spellId),
            Codec.INT.fieldOf("level").forGetter(InstalledEntry::level)
    ).apply(i, InstalledEntry::new));

    /**
     * Field order here fixes the wire order: the id first, then the level as a variable-length
     * int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InstalledEntry> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, InstalledEntry::spellId,
            ByteBufCodecs.VAR_INT, InstalledEntry::level,
            InstalledEntry::new
    );
}
