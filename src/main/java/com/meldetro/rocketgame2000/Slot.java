package com.meldetro.rocketgame2000;

import com.badlogic.gdx.graphics.Color;

public class Slot
{
    public int index;
    public int worldIndex;
    public int x;
    public int y;

    private boolean ready;

    private boolean flagA = false;
    private boolean flagB = false;
    private boolean flagC = false;

    private int cooldown;

    public Slot(int i, int w)
    {
        index = i;
        worldIndex = w;
        x = y = -1;

        ready = true;
        cooldown = -1;
    }

    public void tick()
    {
        if(!ready)
        {
            cooldown--;
            if(cooldown < 0) ready = true;
        }
    }

    public void setPosition(int bx, int by)
    {
        x = bx;
        y = by;
    }

    public boolean isFlagB()
    {
        return flagB;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void startCooldown()
    {
        ready = false;
        cooldown = 50;
    }

    // Colour palette

    static final Color [] colors = {Color.z , Color.g , Color.n , Color.s , Color.E , Color.l_2 , Color.H , Color.h , Color.F, Color.v, Color.D};

}
