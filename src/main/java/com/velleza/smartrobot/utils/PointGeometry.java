/*
 * Plane-geometry helpers for Point values in screen coordinates, where y grows downward, so
 * angleBetween negates for targets below the source and offsetPoint subtracts its sine term.
 */
package com.velleza.smartrobot.utils;

import android.graphics.Point;

public class PointGeometry {

    public static int distance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static Point offsetPoint(Point originP, Point directionP, int offset) {
        float angle = angleBetween(originP, directionP);
        // Integer casts truncate each component toward zero.
        return new Point(originP.x + (int) (offset * Math.cos(angle)), originP.y - (int) (offset * Math.sin(angle)));
    }

    /**
     * 获取两个点之间的角度
     */
    public static float angleBetween(Point source, Point target) {
        float ret = 0;
        float x = target.x - source.x;
        float y = target.y - source.y;

        // acos gives 0 to π. Coincident points divide 0 by 0 and give NaN.
        ret = (float) Math.acos(x / (float) Math.sqrt((x * x + y * y))) * ((target.y < source.y) ? 1 : -1);

        return ret;
    }

    /**
     * 获得两个点之间的方向角度
     */
    public static float directionAngle(Point source, Point target) {
        float ret = 0;
        float x = target.x - source.x;
        float y = target.y - source.y;

        ret = (float)Math.asin( x / (float)Math.sqrt((x * x + y * y)));

        // For a target strictly inside a quadrant, the result runs clockwise from straight up;
        // e.g. up-right stays at 0 to π/2, and down-right becomes π minus the asin value.
        if ((target.y > source.y) && (target.x > source.x)) {
            ret = (float)(Math.PI - ret);
        } else if ((target.y > source.y) && (target.x < source.x)) {
            ret = (float)(ret + (2*Math.abs(ret) + Math.PI));
        } else if ((target.y < source.y) && (target.x < source.x)) {
            ret = (float)(ret + 2*Math.PI);
        }

        return ret;
    }
}
