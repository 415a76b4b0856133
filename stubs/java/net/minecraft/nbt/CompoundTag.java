// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: a named-value map (booleans, numbers, strings,
// nested tags); missing or mistyped values read as 0/false/"" like the real one. toJson/fromJson are extras.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag {
    /**
     * Keys keep insertion order here, so getAllKeys, toJson and toString list them in the order
     * they were put; Minecraft's CompoundTag holds them in a HashMap with no set order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {}

    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    /**
     * A null value is stored by this stub, then reads back as "" through getString and is written
     * as "null" by toJson; Minecraft's putString fails on null.
     */
    public void putString(String key, String v) { values.put(key, v); }
    public void put(String key, CompoundTag v) { values.put(key, v); }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean b ? b : v instanceof Number n && n.intValue() != 0;
    }

    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public long getLong(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public double getDouble(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public boolean contains(String key) { return values.containsKey(key); }
    public void remove(String key) { values.remove(key); }
    public Set<String> getAllKeys() { return Collections.unmodifiableSet(values.keySet()); }
    public int size() { return values.size(); }
    public boolean isEmpty() { return values.isEmpty(); }

    /** Deep copy. */
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return c;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        values.forEach((k, v) -> {
            if (v instanceof CompoundTag t) o.add(k, t.toJson());
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else if (v instanceof Number n) o.addProperty(k, n);
            else o.addProperty(k, String.valueOf(v));
        });
        return o;
    }

    /** Objects become nested tags; other non-primitive values are skipped. */
    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag t = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) t.put(e.getKey(), fromJson(v.getAsJsonObject()));
            else if (v.isJsonPrimitive()) {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) t.putBoolean(e.getKey(), p.getAsBoolean());
                else if (p.isNumber()) {
                    double d = p.getAsDouble();
                    if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) t.putInt(e.getKey(), (int) d);
                    else if (d == Math.rint(d)) t.putLong(e.getKey(), (long) d);
                    else t.putDouble(e.getKey(), d);
                } else t.putString(e.getKey(), p.getAsString());
            }
        }
        return t;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
