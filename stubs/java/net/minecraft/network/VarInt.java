// Stand-in for Minecraft's net.minecraft.network.VarInt: reads and writes ints as 7-bit groups (low group first, high bit = more follows).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    /** A VarInt never takes more than five bytes. */
    public static final int MAX_VARINT_SIZE = 5;

    private VarInt() {}

    /** Number of bytes {@code value} takes on the wire (1..5). */
    public static int getByteSize(int value) {
        for (int i = 1; i < MAX_VARINT_SIZE; i++) {
            if ((value & (-1 << (i * 7))) == 0) return i;
        }
        return MAX_VARINT_SIZE;
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 7 * MAX_VARINT_SIZE) throw new IllegalStateException("VarInt too big");
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
