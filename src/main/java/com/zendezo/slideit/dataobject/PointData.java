/*
 * Mutable integer point, with helpers for moving it and for measuring straight-line distance.
 */
package com.zendezo.slideit.dataobject;

public class PointData
{
    public PointData()
    {
        x = 0;
        y = 0;
    }

    public PointData(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The squared differences are truncated to int before summing: (0,0) to (3,4) gives 9 + 16 =
     * 25, so the result is 5.0.
     */
    public static double getDistance(int x1, int y1, int x2, int y2)
    {
        int dx = (int) Math.pow(x2 - x1, 2);
        int dy = (int) Math.pow(y2 - y1, 2);
        return Math.sqrt(dx + dy);
    }

    public static double getDistance(PointData a, PointData b)
    {
        return getDistance(a.x, a.y, b.x, b.y);
    }

    public final void offset(int dx, int dy)
    {
        this.x += dx;
        this.y += dy;
    }

    public final void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
