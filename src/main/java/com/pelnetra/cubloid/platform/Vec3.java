/*
 * Mutable float vector whose operations change it in place; the rotations take degrees and turn it
 * about the x, y or z axis.
 */
package com.pelnetra.cubloid.platform;

public class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3(float x, float y) {
        this(x, y, 0f);
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void negate() {
        x = -x;
        y = -y;
        z = -z;
    }

    public void rotateX(float angleDeg) {
        final float angle = (float) Math.toRadians(angleDeg);
        final float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
        final float oldY = y, oldZ = z;
        // A 90-degree turn takes (0,1,0) to about (0,0,1).
        y = oldY * cos - oldZ * sin;
        z = oldY * sin + oldZ * cos;
    }

    public void advanceToY(float y, Vec3 dir) {
        // Slides along dir until y equals the target: from (0,2,0) with dir (1,-1,0) to y 0 the
        // factor is 2, giving (2,0,0); dir.y must be nonzero.
        final float dyFactor = (y - this.y) / dir.y;
        x += dir.x * dyFactor;
        this.y += dir.y * dyFactor;
        z += dir.z * dyFactor;
    }

    public void addScaled(Vec3 v, float factor) {
        // Divides by factor rather than multiplying: v of (4,0,0) with factor 2 adds 2 to x.
        x += v.x / factor;
        y += v.y / factor;
        z += v.z / factor;
    }

    public void rotateY(float angleDeg) {
        final float angle = (float) Math.toRadians(angleDeg);
        final float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
        final float oldX = x, oldZ = z;
        x = oldX * cos + oldZ * sin;
        // A 90-degree turn takes (1,0,0) to about (0,0,-1).
        z = oldZ * cos - oldX * sin;
    }

    public void rotateZ(float angleDeg) {
        final float angle = (float) Math.toRadians(angleDeg);
        final float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
        final float oldX = x, oldY = y;
        x = oldX * cos - oldY * sin;
        // A 90-degree turn takes (1,0,0) to about (0,1,0).
        y = oldX * sin + oldY * cos;
    }

    @Override
    public String toString() {
        return "Vector{x=" + x + " y=" + y + " z=" + z + "}";
    }
}
