/*
 * Body holds a mass, defaulting to 1e12, and computes the Newtonian pull it exerts along each axis
 * for an offset (xC, yC), G times mass over the squared distance, scaled by that axis's share of
 * the distance, along with a shared colour palette.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.graphics.Color;

public class Body
{
    public int index;
    public int worldIndex;
    public double mass;

    private boolean flagA = false;
    private boolean flagB = true;
    private boolean flagC = true;
    private boolean flagD = false;
    private int stage;

    public Body(int i, int w)
    {
        index = i;
        worldIndex = w;
        mass = 1000000000000.0;
        stage = -1;
    }

    public float getForceX(double xC, double yC)
    {
        // For an offset of (3, 4) the distance is 5, so the x force is 6.67408e-11 * mass / 25 *
        // 0.6; a zero offset divides 0 by 0 and yields NaN.
        double distance = Math.sqrt(xC * xC + yC * yC);
        return (float)(6.67408e-11 * mass / (distance * distance) * xC / distance);
    }

    public float getForceY(double xC, double yC)
    {
        double distance = Math.sqrt(xC * xC + yC * yC);
        return (float)(6.67408e-11 * mass / (distance * distance) * yC / distance);
    }

    // Colour palette

    static final Color [] colors = {Color.YELLOW , Color.RED , Color.GOLD , Color.GREEN , Color.BLUE , Color.ORANGE , Color.MAGENTA , Color.PURPLE , Color.CYAN, Color.PINK, Color.LIME};
}
