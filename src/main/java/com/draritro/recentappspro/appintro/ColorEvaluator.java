/*
 * Each setter stores a value and returns this, so calls can be chained. getColor then mixes the
 * two stored colours at the stored fraction.
 */
package com.draritro.recentappspro.appintro;

/**
 * Blends two ARGB colours channel by channel at a fraction from 0 (start) to 1 (end).
 */
public class ColorEvaluator {
    private int startColor;
    private int endColor;
    private float fraction;

    public ColorEvaluator setStartColor(int startColor) {
        this.startColor = startColor;
        return this;
    }

    public ColorEvaluator setEndColor(int endColor) {
        this.endColor = endColor;
        return this;
    }

    public ColorEvaluator setFraction(float fraction) {
        this.fraction = fraction;
        return this;
    }

    public int getColor() {
        int color = 0;
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha. Each channel is blended and
        // rounded on its own, then masked to 8 bits. For example, a start of 0x00 and an end of
        // 0xFF at fraction 0.5 give 0 + round(127.5) = 128, which is 0x80.
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (startColor >>> shift) & 0xff;
            int end = (endColor >>> shift) & 0xff;
            color |= ((start + Math.round((end - start) * fraction)) & 0xff) << shift;
        }
        return color;
    }
}
