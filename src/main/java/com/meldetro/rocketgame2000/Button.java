/*
 * Button pairs a texture and optional label with a drawing origin and size, plus a separate hit
 * rectangle for touch tests. The hit rectangle starts equal to the drawn box, and setScale resizes
 * it about the box's centre while the origin getters keep returning the unscaled corner.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Button
{
    public TextureRegion texture;
    public String label;

    private int originX;
    private int originY;
    private int width;
    private int height;
    private float scale = 1;

    private int hitLeft;
    private int hitRight;
    private int hitBottom;
    private int hitTop;

    public boolean visible;
    public boolean enabled;
    public boolean pressed;

    public Button(TextureRegion t, int x, int y)
    {
        this(t, x, y, t.getRegionWidth(), t.getRegionHeight());
    }

    public Button(TextureRegion t, int x, int y, int w, int h)
    {
        texture = t;
        label = null;

        originX = x;
        originY = y;
        width = w;
        height = h;

        hitLeft = x;
        hitRight = x + w;
        hitBottom = y;
        hitTop = y + h;

        visible = true;
        enabled = true;
        pressed = false;
    }

    public boolean contains(int x, int y)
    {
        // The bounds are exclusive, so a touch exactly on an edge misses.
        return x > hitLeft && x < hitRight && y > hitBottom && y < hitTop;
    }

    public int getX()
    {
        return originX;
    }

    public int getY()
    {
        return originY;
    }

    public void setScale(float f)
    {
        scale = f;
        // With x=10, width=40 and scale 2, hitLeft becomes 10 - 20 = -10 and hitRight 10 + 60 =
        // 70, so the area grows by half the extra width on each side.
        hitLeft = (int)(originX + (1 - scale) * 0.5f * width);
        hitRight = (int)(originX + (1 + scale) * 0.5f * width );
        hitBottom = (int)(originY + (1 - scale) * 0.5f * height );
        hitTop = (int)(originY + (1 + scale) * 0.5f * height );
    }

    public void setTexture(TextureRegion t)
    {
        texture = t;
    }
}
