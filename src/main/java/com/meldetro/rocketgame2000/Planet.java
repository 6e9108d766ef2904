/*
 * Planet gives a twinkling background star a position and an animation phase: the first 25 indices
 * use fixed fractions of the level size, later ones random values. getFrame maps a frame counter
 * to a sprite index so each star flashes once per 250-tick cycle, offset by its phase.
 */
package com.meldetro.rocketgame2000;

public class Planet
{
    private int posX;
    private int posY;
    private int phase; // value 0..250
    private int step;

    private static final double[] presetXFractions = {0.109,0.213,0.063,0.188,0.079,0.218,0.314,0.334,0.364,0.376,0.443,0.463,0.521,0.581,0.609,0.618,0.656,0.696,0.725,0.8,0.850,0.825,0.950,0.935,0.865};
    private static final double[] presetYFractions = {.110,.138,.458,.521,.740,.792,.390,.556,.885,.158,.333,.583,.698,.875,.163,.383,.594,.833,.292,.521,.104,.271,.240,.594,.840};
    private static final double[] presetPhases = {.978,.883,.338,.934,.089,.927,.112,.599,.295,.363,.432,.090,.861,.108,.190,.026,.925,.960,.158,.973,.297,.336,.585,.754,.652};

    public static int presetCount = presetXFractions.length;

    public Planet(int i, int levelWidth, int levelHeight)
    {
        if(i < presetXFractions.length)
        {
            posX = (int)(levelWidth * presetXFractions[i]);
            posY = (int)(levelHeight * presetYFractions[i]);
            phase = (int)(presetPhases[i] * 250);

        } else {

            posX = (int)(levelWidth * Math.random());
            posY = (int)(levelHeight * Math.random());
            phase = (int)(Math.random() * 250);
        }

        step = (int)(levelHeight / 30.0);
    }

    public int getPosX()
    {
        return posX;
    }

    public int getPosY()
    {
        return posY;
    }

    public int getFrame(int tick)
    {
        int frame;
        // The remainder is split into 5-tick buckets; buckets 0 to 4 play frames 1, 2, 3, 2, 1 and
        // the rest show 0. Tick 110 with phase 100 gives 10 / 5 = 2, frame 3; a tick below the
        // phase gives a negative remainder, which falls to the default.
        switch((tick - phase) % 250 / 5)
        {
            case 0: frame = 1; break;
            case 1: frame = 2; break;
            case 2: frame = 3; break;
            case 3: frame = 2; break;
            case 4: frame = 1; break;
            default: frame = 0;
        }
        return frame;
    }
}
