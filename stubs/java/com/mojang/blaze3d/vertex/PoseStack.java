// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: a stack of translations (no matrices, no scale).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] top = {0, 0, 0};

    public void pushPose() {
        stack.push(top.clone());
    }

    public void popPose() {
        top = stack.pop();
    }

    /**
     * Only adds to an offset, whereas Minecraft's PoseStack multiplies a translation into its pose
     * matrix.
     */
    public void translate(double x, double y, double z) {
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, (double) y, (double) z);
    }

    public double x() {
        return top[0];
    }

    public double y() {
        return top[1];
    }

    public double z() {
        return top[2];
    }

    public boolean clear() {
        return stack.isEmpty();
    }
}
