/*
 * Slot is a numbered place in a world with a position, starting at (-1, -1), that stays open until
 * used, along with a shared colour palette. use closes it and starts a cooldown of 50, and each
 * update call counts down, reopening the slot once the counter goes negative, so after use it
 * stays closed for 51 updates.
 */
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
    private boolean used = false;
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

    public void update()
    {
        // Does nothing while the slot is open.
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

    public boolean isUsed()
    {
        return used;
    }

    public boolean isOpen()
    {
        return ready;
    }

    public void use()
    {
        ready = false;
        cooldown = 50;
    }

    // Colour palette

    static final Color [] colors = {Color.YELLOW , Color.RED , Color.GOLD , Color.GREEN , Color.BLUE , Color.ORANGE , Color.MAGENTA , Color.PURPLE , Color.CYAN, Color.PINK, Color.LIME};

}
