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

    public float accelerationX(double xC, double yC)
    {
        double distance = Math.sqrt(xC * xC + yC * yC);
        return (float)(6.67408e-11 * mass / (distance * distance) * xC / distance);
    }

    public float accelerationY(double xC, double yC)
    {
        double distance = Math.sqrt(xC * xC + yC * yC);
        return (float)(6.67408e-11 * mass / (distance * distance) * yC / distance);
    }

    // Colour palette

    static final Color [] colors = {Color.z , Color.g , Color.n , Color.s , Color.E , Color.l_2 , Color.H , Color.h , Color.F, Color.v, Color.D};
}
