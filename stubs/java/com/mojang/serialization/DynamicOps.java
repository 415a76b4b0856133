// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: names a data format; JsonOps is the only one.
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** The format's "nothing" value. */
    T empty();
}
