/*
 * Plain stroke description: an outer and an inner width, a colour and a size, all public and
 * mutable with no checks on their values.
 */
package com.zendezo.slideit.theme;

public class StrokeStyle {

    public StrokeStyle(float strokeWidth, float innerStrokeWidth, int color, float size) {
        this.strokeWidth = strokeWidth;
        this.innerStrokeWidth = innerStrokeWidth;
        this.color = color;
        this.size = size;
    }

    /**
     * Uses the single width for both the outer and the inner stroke.
     */
    public StrokeStyle(float strokeWidth, int color, float size) {
        this.strokeWidth = strokeWidth;
        this.innerStrokeWidth = strokeWidth;
        this.color = color;
        this.size = size;
    }

    public float strokeWidth;
    public float innerStrokeWidth;
    public int color;
    public float size;

    public float getStrokeWidth() {
        return strokeWidth;
    }


    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    /**
     * Leaves out innerStrokeWidth, so two styles that differ only there print the same.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ").append("mColor=").append(color)
                .append(" mStrokeWidth=").append(strokeWidth)
                .append(" mSize=").append(size)
                .append(" ]");
        return sb.toString();
    }
}
