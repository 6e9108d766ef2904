package com.meldetro.rocketgame2000;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;

public class TextRenderer
{

    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    private BitmapFont font;


///////////Variables///////////

    private GlyphLayout layout;
    private Color defaultColor = Color.WHITE;

//////////Constructors//////////

    public TextRenderer(com.badlogic.gdx.graphics.g2d.SpriteBatch inputBatch)
    {

        batch = inputBatch;

        // The default font is read once here, so later changes to Assets.fontSmall do not reach
        // this renderer.
        font = Assets.fontSmall;

        // This single layout is reused by every draw method, so any call overwrites the
        // measurements of the previous one.
        layout = new GlyphLayout();

    }


    //Helper functions

    private boolean containsValue(int[] values, int target)
    {

        boolean result = false;

        // An empty array returns false, and the loop stops at the first match.
        for (int value: values)
        {

            if (value == target)
            {

                result = true;
                break;

            }

        }

        return result;

    }

    public float getTextWidth(BitmapFont font, String text)
    {

        // A fresh layout is built so measuring never disturbs the shared layout field.
        return new GlyphLayout(font, text).width;

    }

    public void setAlpha(float a)
    {

        Color color = batch.getColor();

        batch.setColor(color.r, color.g, color.b, a);

    }

    public void setAlpha(int a)
    {

        Color color = batch.getColor();

        // Maps 0-255 to 0-1, so 128 becomes about 0.502. The batch's current RGB is kept and only
        // alpha changes.
        batch.setColor(color.r, color.g, color.b, (float) a / 255);

    }

    public void drawText(BitmapFont font, String text, float x, float y)
    {

        drawTextAligned(font, text, x, y, defaultColor, 0);

    }

    public void drawText(BitmapFont font, String text, float x, float y, Color color)
    {

        drawTextAligned(font, text, x, y, color, 0);

    }

    public void drawTextCentered(BitmapFont font, String text, float x, float y)
    {

        drawTextAligned(font, text, x, y, defaultColor, 1);

    }

    public void drawTextCentered(BitmapFont font, String text, float x, float y, Color color)
    {

        drawTextAligned(font, text, x, y, color, 1);

    }

    public void drawTextRight(BitmapFont font, String text, float x, float y, Color color)
    {

        drawTextAligned(font, text, x, y, color, 2);

    }

    public void drawTextAligned(BitmapFont font, String text, float x, float y, Color color, int alignment)
    {
        /*
        Draws text with the given font with the top left corner at x, y. Param alignment is used to determine the desired alignment :
            0 - Left
            1 - Center
            2 - Right

            Save the original color before painting it to the new color.
        */

        //Lay out the text and switch to the desired color

        layout.setText(font, text);

        // font.getColor() returns the font's own Color object, which setColor overwrites in place,
        // so a copy is needed to restore the original afterwards.
        Color previousColor = new Color(font.getColor());

        font.setColor(color);

        //Draw to the desired position and size

        switch (alignment)
        {

            case 1:
                // Every alignment shifts y down by the measured text height. Alignment values
                // other than 1 and 2 fall through to left alignment.
                font.draw(batch, text, x - layout.width / 2, y - layout.height);
                break;

            case 2:
                font.draw(batch, text, x - layout.width, y - layout.height);
                break;

            default:
                font.draw(batch, text, x, y - layout.height);
                break;

        }

        //Put the font color back to normal

        font.setColor(previousColor);

    }

    public void drawFrame(NinePatch frame, int x, int y, int width, int height, int thickness)
    {
        /*
        Draw a regular rectangle frame with the top left corner at x, y and a wall thickness of thickness. NOTE: The thickness is added around the given position and size,
            so the inner area keeps the given size.
        */

        frame.draw(batch, x - thickness, y - thickness, 2 * thickness + width, 2 * thickness + height);

    }

    public void drawTextRight(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BitmapFont font, String text, int x, int y)
    {

        //Lay out the text to measure its width

        layout.setText(font, text);

        // Unlike drawTextAligned, this does not shift y by the text height and uses whatever color
        // the font currently has.
        font.draw(batch, text, x - layout.width, y);

    }

    public void drawTextCentered(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BitmapFont font, String text, int x, int y)
    {

        font.setColor(defaultColor);

        //Lay out the text to measure its size

        layout.setText(font, text);
        // y + height/2 - height equals y - height/2, which centers the text vertically on y. The
        // font is left set to defaultColor after this call.
        font.draw(batch, text, x - layout.width / 2, y + (layout.height / 2) - layout.height);

    }

    public void drawMultilineText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BitmapFont font, String text, int[] position)
    {

        drawMultilineText(batch, font, text, position, new int[0], false, false);

    }

    public void drawMultilineText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BitmapFont font, String text, int[] position, boolean useY)
    {

        drawMultilineText(batch, font, text, position, new int[0], true, useY);

    }

    public void drawMultilineText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BitmapFont font, String text, int[] position, int[] highlighted, boolean useX, boolean useY)
    {
        /*
        This function draws multiline text [text] with the given font. The X and Y coordinates of the text are determined by the [position] array.
        A boolean [useX] is used to center the text on the x axis and another [useY] is used for centering on the y axis.
        The indexes of lines to be highlighted should be saved to the array [highlighted] (so highlighted[0] tells which line is highlighted)
        */

        String[] lines = text.split("\n");
        // split drops trailing empty strings, so trailing newlines add no blank lines, while an
        // empty text still yields one empty line.
        int count = lines.length;

        //Save the previous font color for re-assignment

        Color previousColor = new Color(font.getColor());

        //Approximate the y offset and space between two lines with an average height character

        layout.setText(font, "Ig");
        // "Ig" mixes a tall capital with a descender, so one measurement serves as the line height
        // for all lines. A quarter of it is used as the gap between lines.
        float ySpace = layout.height;
        float padding = layout.height / 4;
        float yOffset = ySpace + padding;

        //Vertical positioning

        float y;
        // With useY false, the first line sits exactly at position[1] and later lines step on from
        // there.
        if (useY)
        {

            // This start offset centers the whole block on position[1]. With a line height of 20,
            // a padding of 5 and 3 lines, the block is 20*3 + 5*2 = 70 tall, so y starts at -35
            // and the lines land at -35, -10 and 15.
            y = -((ySpace * count) + padding * (count - 1)) / 2;

        }
        else
        {

            y = 0;

        }

        //We're ready to iterate the text lines!

        for (int i = 0; i < count; i++)
        {

            //Use the highlight color for highlighted lines

            if (highlighted.length > 0 && containsValue(highlighted, i))
            {

                // Highlighted lines switch color, and every other line goes back to the color the
                // font had on entry.
                font.setColor(Color.YELLOW);

            }
            else
            {

                font.setColor(previousColor);

            }

            //Measure the current line

            layout.setText(font, lines[i]);

            //Draw the text based on whether x coordinate centering is required

            if (useX)
            {

                font.draw(batch, lines[i], position[0] - layout.width / 2, position[1] + y);

            }
            else
            {

                font.draw(batch, lines[i], position[0], position[1] + y);

            }

            //Go to next line

            y += yOffset;

        }

        //Put the font color back to normal

        font.setColor(previousColor);

    }

    public void drawMenuPanel(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, MenuPanel menu)
    {
        /*
        This function is used to render a given menu panel. I. e. it handles the borders and other frames, text, images and other objects, including those inside the menu buttons.*/

        //First, render the proportional frame; title line is added to the top if needed!

        Assets.dialogNinePatch.draw(batch, menu.bounds[0] - 10, menu.bounds[1] - 10, menu.bounds[2] + 20, menu.bounds[3] + 20);

        //Draw the title if there is one

        if (menu.hasTitle()) drawTextCentered(batch, Assets.fontLarge, menu.title, menu.titlePosition[0], menu.titlePosition[1]);

        //Next, proceed to render the item list, beginning with the icons

        int y = menu.listOrigin[1];

        // Iterates over labels.length, so images and enabled must hold at least that many entries.
        for (int i = 0; i < menu.labels.length; i++)
        {

            //Draw the item icon with appropriate size and position

            batch.draw(menu.images[i],
                    menu.listOrigin[0] - MenuPanel.itemSpacing - MenuPanel.padding,
                    y,
                    MenuPanel.itemSpacing,
                    MenuPanel.itemSpacing);

            //Draw the label text at a distance from the icon

            layout.setText(Assets.fontMedium, menu.labels[i]);
            drawMultilineText(batch, Assets.fontMedium, menu.labels[i],
                    new int[]{menu.listOrigin[0], (int)(y + (MenuPanel.itemSpacing - layout.height) / 2d)});

            //Draw the checked or unchecked icon; the third item only gets one when hasNewId is set

            if (i != 2 || GameSettings.hasNewId)
            {

                if (menu.enabled[i])
                {

                    batch.draw(Assets.checkedIcon, menu.listOrigin[0] + menu.maxTextWidth + MenuPanel.padding,
                            (int) (y + (MenuPanel.itemSpacing - MenuPanel.headerHeight) / 2d));

                }
                else
                {

                    batch.draw(Assets.uncheckedIcon, menu.listOrigin[0] + menu.maxTextWidth + MenuPanel.padding,
                            (int) (y + (MenuPanel.itemSpacing - MenuPanel.headerHeight) / 2d));

                }

            }

            //Advance the next list icon up by a spacing interval

            y += (int)(1.5d * MenuPanel.itemSpacing);

        }

        //Let's draw the menu buttons now

        for (int i = 0; i < menu.count; i++)
        {

            //Draw the proportional button background

            Assets.buttonR10.draw(batch, menu.buttonPositions[i][0] - 10,
                    menu.buttonPositions[i][1] - 10,
                    menu.buttonPositions[i][2] + 20,
                    menu.buttonPositions[i][3] + 20);

            //Determine the text to be drawn or to draw an image if needed

            if (menu.useImageSize)
            {

                //Center the image on the button

                batch.draw(menu.images[i], menu.buttonCenters[i][0] - menu.images[i].getRegionWidth() / 2, menu.buttonCenters[i][1] - menu.images[i].getRegionHeight() / 2);

            }
            else
            {

                //Draw the button text centered on the button

                drawMultilineText(batch, Assets.fontMedium, menu.buttonTexts[i], menu.buttonCenters[i], true);

            }

        }

    }

    public void drawDialog(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, OptionDialog menu)
    {
        /*
        This function renders an option dialog: its frame, title, text, item buttons and caption.
        */

        //Draw the proportional background

        Assets.dialogNinePatch.draw(batch, menu.bounds[0] - 10, menu.bounds[1] - 10, menu.bounds[2] + 20, menu.bounds[3] + 20);

        //Draw the title if there is one

        if (menu.hasTitle()) drawTextCentered(batch, Assets.fontLarge, menu.title, menu.titlePos[0], menu.titlePos[1]);

        //Draw the dialog text, highlighting lines if required

        if (menu.hasHighlights)
        {

            drawMultilineText(batch, Assets.fontMedium, menu.text, menu.textPos, menu.highlightLines, true, true);

        }
        else
        {

            drawMultilineText(batch, Assets.fontMedium, menu.text, menu.textPos, true);

        }

        //Draw the item buttons, each with either an image or a label

        for (int i = 0; i < menu.itemCount; i++)
        {

            //Draw the proportional rounded background

            Assets.buttonR10.draw(batch, menu.itemBounds[i][0] - 10, menu.itemBounds[i][1] - 10, menu.itemBounds[i][2] + 20, menu.itemBounds[i][3] + 20);

            // Image mode indexes images by item, so images needs at least itemCount entries.
            if (menu.imageMode)
            {

                //Center the image on the button

                batch.draw(menu.images[i], menu.itemCenters[i][0] - menu.images[i].getRegionWidth() / 2, menu.itemCenters[i][1] - menu.images[i].getRegionHeight() / 2);

            }
            else
            {

                //Since we are given the centerpoint, we can draw by means of the more complex drawing function

                drawMultilineText(batch, Assets.fontMedium, menu.labels[i], menu.itemCenters[i], true);

            }

        }

        //Draw the caption right-aligned, if there is one

        if (menu.caption == null || menu.caption.isEmpty()) return;
        // The caption is anchored 10 inside the right edge of bounds and raised by the font value,
        // matching the inner margin of the frame.
        drawTextRight(Assets.fontSmall, menu.caption, menu.bounds[0] + menu.bounds[2] - 10, menu.bounds[1] + 10 + Assets.fontSmall.getLineHeight(), Color.WHITE);

    }

    public void drawButton(Button notification)
    {
        /*
        This function draws a button's texture, with an overlay on top when it is disabled.
        */

        batch.draw(notification.texture, notification.getX(), notification.getY());

        if (!notification.enabled)
        {

            batch.draw(Assets.btnOffOverlay, notification.getX(), notification.getY());

        }

    }

    //Function overloads to hide the internal batch

    public void drawMenuPanel(MenuPanel menu)
    {

        drawMenuPanel(batch, menu);

    }

    public void drawDialog(OptionDialog menu)
    {

        drawDialog(batch, menu);

    }

    public void drawTextCentered(String text, float x, float y)
    {

        drawTextAligned(text, x, y, defaultColor, 1);

    }

    public void drawTextCentered(String text, float x, float y, Color color)
    {

        drawTextAligned(text, x, y, color, 1);

    }

    public void drawText(String text, float x, float y)
    {

        drawTextAligned(text, x, y, defaultColor, 0);

    }

    public void drawText(String text, float x, float y, Color color)
    {

        drawTextAligned(text, x, y, color, 0);

    }

    public void drawTextRight(String text, float x, float y)
    {

        drawTextAligned(text, x, y, defaultColor, 2);

    }

    public void drawTextRight(String text, float x, float y, Color color)
    {

        drawTextAligned(text, x, y, color, 2);

    }

    public void drawTextAligned(String text, float x, float y, Color color, int alignment)
    {

        //Uses the default font

        drawTextAligned(font, text, x, y, color, alignment);

    }

    //Hit test helpers

    public boolean containsPoint(int sampleX, int sampleY, float x, float y, float width, float height)
    {
        /*
        This function allows one to check whether the point with the given coordinates falls into the selected spatial element represented by the given position by giving its lowest corner and the size.
        */

        return sampleX >= x && sampleX < (x + width) && sampleY >= y && sampleY < (y + height);

    }

    public boolean containsPoint(int sampleX, int sampleY, int x, int y, int width, int height)
    {

        // With x = 10 and width = 20, sampleX values 10 to 29 count as inside.
        return sampleX >= x && sampleX < (x + width) && sampleY >= y && sampleY < (y + height);

    }

    public boolean containsPoint(int sampleX, int sampleY, int[] targetBounds)
    {

        return containsPoint(sampleX, sampleY, targetBounds[0], targetBounds[1], targetBounds[2], targetBounds[3]);

    }

    public float getTextHeight(BitmapFont font, String text)
    {

        //Measure the text with a new layout

        return new GlyphLayout(font, text).height;

    }

    //Color helper functions

    //Darkens the world's background color by 60 per channel, clamped at 0
    public Color getDarkerColor(int worldID)
    {

        int darkerRed = GameSettings.worldBackgrounds[worldID][0] - 60;
        int darkerGreen = GameSettings.worldBackgrounds[worldID][1] - 60;
        // Each channel is read as 0-255 and floored at 0. For example, 40,120,200 becomes
        // 0,60,140, which is 0, 0.235 and 0.549 as floats.
        int darkerBlue = GameSettings.worldBackgrounds[worldID][2] - 60;

        if (darkerRed < 0) darkerRed = 0;
        if (darkerGreen < 0) darkerGreen = 0;
        if (darkerBlue < 0) darkerBlue = 0;

        Color darkerColor = new Color();

        Color.rgb888ToColor(darkerColor, Color.rgb888((float)darkerRed / 255, (float)darkerGreen / 255, (float)darkerBlue / 255));

        return darkerColor;

    }

    //Lightens the world's background color by 60 per channel, clamped at 255
    public Color getLighterColor(int worldID)
    {

        int lighterRed = GameSettings.worldBackgrounds[worldID][0] + 60;
        int lighterGreen = GameSettings.worldBackgrounds[worldID][1] + 60;
        // Each channel is capped at 255. For example, 220,100,30 becomes 255,160,90.
        int lighterBlue = GameSettings.worldBackgrounds[worldID][2] + 60;

        if (lighterRed > 255) lighterRed = 255;
        if (lighterGreen > 255) lighterGreen = 255;
        if (lighterBlue > 255) lighterBlue = 255;

        Color lighterColor = new Color();

        Color.rgb888ToColor(lighterColor, Color.rgb888((float)lighterRed / 255, (float)lighterGreen / 255, (float)lighterBlue / 255));

        return lighterColor;

    }

}
