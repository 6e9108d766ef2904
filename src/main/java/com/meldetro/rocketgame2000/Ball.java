/*
 * Ball tracks a floating-point position, a per-step velocity and a box size, and reports an inner
 * rectangle of that box as integer edges. Callers set the speed and call follow each step to
 * advance by it, or shift the position directly with moveX and moveY. The two rotate methods turn
 * the position a quarter-turn about the given point and swap the working width and height, so the
 * edge getters, which pick their fractions by which side is longer, follow the new orientation.
 */
package com.meldetro.rocketgame2000;

public class Ball
{
    private int width;
    private int height;

    private double x;
    private double y;

    private double vx;
    private double vy;

    // working copies of width and height, swapped on each reflection

    private int w;
    private int h;

    public Ball(int startX, int startY, int bW, int bH)
    {
        x = startX;
        y = startY;
        vx = 0;
        vy = 0;

        width = bW;
        height = bH;

        w = width;
        h = height;
    }

    // swap the working width and height
    private void swapDimensions()
    {
        int oldW = w;
        w = h;
        h = oldW;
    }

    // reference points derived from the position and the working size

    public int getLeft()
    {
        // The longer side gets the narrower band: with x=0, w=120 and h=60 this returns 40 and
        // getRight returns 80, while with w=60 it uses 0.4167 and 0.5833 and returns 25, with 35
        // from getRight.
        return (int)(x + ((w > h) ? 0.33333334f : 0.41666666f) * w);
    }

    public int getTop()
    {
        return (int)(y + ((w < h) ? 0.33333334f : 0.41666666f) * h);
    }

    public int getRight()
    {
        return (int)(x + ((w > h) ? 0.6666667f : 0.5833333f) * w);
    }

    public int getBottom()
    {
        return (int)(y + ((w < h) ? 0.6666667f : 0.5833333f) * h);
    }

    public int getScrollX()
    {
        return (int)x;
    }

    public int getScrollY()
    {
        return (int)y;
    }

    public double getSpeedX()
    {
        return vx;
    }

    public double getSpeedY()
    {
        return vy;
    }

    public void moveX(double deltaX)
    {
        x += deltaX;
    }

    public void moveY(double deltaY)
    {
        y += deltaY;
    }

    public void setSpeedX(double vxNew)
    {
        vx = vxNew;
    }

    public void setSpeedY(double vyNew)
    {
        vy = vyNew;
    }

    public void follow(double kickX, double kickY)
    {
        x += vx;
        y += vy;
    }

    public void rotateRight(double levelStartX, double levelStartY)
    {
        // The old x is kept because the new y needs it after x has been overwritten.
        double previousX = x;

        x = levelStartX - levelStartY + y;
        y = levelStartY + levelStartX - previousX - w;

        swapDimensions();
    }

    public void rotateLeft(double levelEndX, double levelEndY)
    {
        double previousX = x;

        x = levelEndX + levelEndY - y - h;
        y = previousX + (levelEndY - levelEndX);

        swapDimensions();
    }
}
