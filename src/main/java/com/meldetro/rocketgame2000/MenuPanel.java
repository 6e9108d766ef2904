/*
 * Lays out a centred menu panel with an optional title, a column of text rows and a row of equally
 * sized buttons, computing all pixel positions once in the constructor. Sizes come from measuring
 * text with the medium or large Assets font and from the screen size and uiScale in GameSettings.
 * layout measures and wraps the rows, sizes the buttons, widens the box to fit all parts, and
 * centres it. It then turns row and button offsets into screen positions. Callers read the public
 * position arrays and use getItemBounds and toggleItem to hit-test a row and flip its enabled
 * flag.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;

public class MenuPanel
{
	/**
	 * These statics are copied once when the class is initialized, so later changes to
	 * GameSettings or Assets do not reach them.
	 */
	static final int screenWidth = GameSettings.screenWidth;
	static final int screenHeight = GameSettings.screenHeight;

	/**
	 * Example: a 32-pixel icon gives itemSpacing 48 and rowSpacing 24. At uiScale 1.5, padding is
	 * 19 and lineGap is 30.
	 */
	static final int headerHeight = Assets.checkedIcon.getRegionHeight();
	static final int itemSpacing = (int) (headerHeight * 1.5);
	static final int padding = (int) (13 * GameSettings.uiScale);
	static final int lineGap = (int) (20 * GameSettings.uiScale);
	static final int rowSpacing = (int) (0.5 * itemSpacing);

	private int maxButtonHeight;
	private int textHeight;
	public boolean useImageSize;
	public int maxTextWidth;
	private int maxButtonWidth;

	/**
	 * Holds x, y, width and height of the panel box, with the offset already added to x and y.
	 */
	public int bounds[] = new int[4];
	public int titlePosition[] = new int[2];
	public int listOrigin[] = new int[2];
	public int panelWidth = 0;

	public String title;
	public String labels[];
	public boolean enabled[];
	public AtlasRegion images[];
	public String buttonTexts[];

	public int count;

	/**
	 * Each entry is {x, y}. y holds the offset from the list top until the end of layout adds
	 * listOrigin.
	 */
	private int rowPositions[][];
	/**
	 * Each entry is {x, y, width, height}. Every button gets maxButtonWidth and the shared
	 * buttonsHeight.
	 */
	public int buttonPositions[][];
	public int buttonCenters[][];

	/**
	 * After the label loop this holds the last label's measured size, or zeros when there are no
	 * labels. layout uses it as one lower bound on the box width.
	 */
	private int textSizes[] = new int[2];
	private int titleSize[] = new int[] { 0, 0 };
	private int buttonSizes[][];

	public MenuPanel (String title, String[] labels, boolean[] enabled, AtlasRegion[] images, String[] buttonTexts)
	{
		this(title, labels, enabled, images, buttonTexts, new Vector2(0, 0));
	}

	/**
	 * labels and buttonTexts must be non-null, and their arrays are stored by reference. A null
	 * offset counts as zero, and offset values are truncated to ints. useImageSize still has its
	 * default false when layout runs here, so this layout measures button texts.
	 */
	public MenuPanel (String title, String[] labels, boolean[] enabled, AtlasRegion[] images, String[] buttonTexts, Vector2 offset)
	{
		this.title = title;
		this.labels = labels;
		this.enabled = enabled;
		this.images = images;
		this.buttonTexts = buttonTexts;
		this.count = buttonTexts.length;
		
		int offx = 0, offy = 0; 
		if (offset != null) 
		{
			offx = (int) offset.x;
			offy = (int) offset.y; 
		}
				
		if (labels.length > 0)
		{
			// The arrays are only allocated when non-empty; with zero labels or buttons the loops
			// that use them do not run.
			rowPositions = new int[labels.length][2];
		}
		if (this.count > 0)
		{
			buttonPositions = new int[count][4];
			buttonCenters = new int[count][2];
			buttonSizes = new int[count][2];
		}
		
		layout (offx, offy);
	}

	private void layout (int offx, int offy)
	{
		int panelHeight, boxWidth, buttonsHeight, y, x;

		maxTextWidth = 0;

		int titleHeight = 0;
		int spaceBeforeList = 0;
		// The title is measured with the large font, and the list starts one lineGap plus the
		// title height below the top.
		if (this.hasTitle())
		{
			titleSize = measureTextFont(title, true);
			titleHeight = titleSize[1];
			spaceBeforeList = lineGap + titleHeight;
		}

		int rowHeight = 0;
		String label = "";

		for (int i = 0; i < labels.length; i++)
		{

			label = labels[i];
			textSizes = measureText(label);
			int w = textSizes[0];

			// Each wrapText call adds one line break to the widest line, and the label is measured
			// again until it fits within the screen width minus padding on both sides.
			while (w + padding * 2 > screenWidth)
			{
				label = wrapText(label);
				textSizes = measureText(label);
				w = textSizes[0];
			}

			// With itemSpacing 48 and rowSpacing 24, rows start at offsets 0, 72 and 144, and
			// rowHeight ends at 192.
			if (i > 0)
			{
				rowHeight += rowSpacing;
			}
			rowPositions[i] = new int[] { 0, rowHeight };

			rowHeight += itemSpacing;
			if (w > maxTextWidth)
			{
				maxTextWidth = w;
			}
		}

		panelWidth = maxTextWidth + itemSpacing + headerHeight + 2 * padding;

		if (count > 0)
		{

			for (int i = 0; i < count; i++)
			{
				if (useImageSize)
				{
					buttonSizes[i] = new int[] { images[i].getRegionWidth(), images[i].getRegionHeight() };
				}
				else
				{
					buttonSizes[i] = measureText(buttonTexts[i]);
				}
			}

			maxButtonWidth = buttonSizes[0][0];
			maxButtonHeight = buttonSizes[0][1];

			for (int i = 1; i < count; i++)
			{
				if (buttonSizes[i][0] > maxButtonWidth)
				{
					maxButtonWidth = buttonSizes[i][0];
				}
				if (buttonSizes[i][1] > maxButtonHeight)
				{
					maxButtonHeight = buttonSizes[i][1];
				}
			}

			// Text buttons get 20 * uiScale extra in width and height, which is 30 pixels at scale
			// 1.5.
			if (!useImageSize)
			{
				maxButtonWidth += (int) (20 * GameSettings.uiScale);
				maxButtonHeight += (int) (20 * GameSettings.uiScale);
			}

			// Image buttons use the first image's height for all buttons, not the tallest one.
			if (useImageSize)
			{
				buttonsHeight = buttonSizes[0][1];
			}
			else
			{
				buttonsHeight = maxButtonHeight;
			}

			panelHeight = spaceBeforeList + rowHeight + buttonsHeight + 3 * lineGap;

			// Example: two buttons of width 150 with padding 19 need 2 * 150 + 3 * 19 = 357.
			boxWidth = count * maxButtonWidth + (count + 1) * padding;
			if (boxWidth < titleSize[0] + 2 * padding)
			{
				boxWidth = titleSize[0] + 2 * padding;
			}
			if (boxWidth < maxTextWidth + 4 * padding + itemSpacing + headerHeight)
			{
				boxWidth = maxTextWidth + 4 * padding + itemSpacing + headerHeight;
			}
			if (boxWidth < textSizes[0] + 2 * padding)
			{
				boxWidth = textSizes[0] + 2 * padding;
			}

		}
		else
		{
			maxButtonWidth = 0;
			buttonsHeight = 0;

			panelHeight = spaceBeforeList + rowHeight + 2 * lineGap;
			boxWidth = maxTextWidth + itemSpacing + headerHeight + 4 * padding;
		}

		x = (screenWidth - boxWidth) / 2;
		y = (screenHeight - panelHeight) / 2;

		bounds[0] = x + offx;
		bounds[1] = y + offy;
		bounds[2] = boxWidth;
		bounds[3] = panelHeight;

		if (this.hasTitle())
		{
			titlePosition[0] = screenWidth / 2 + offx;
			titlePosition[1] = bounds[1] + lineGap + titleHeight / 2;
		}

		// The left edge is taken from the screen centre minus half the box width, so it can differ
		// from bounds[0] by one pixel of rounding.
		listOrigin[0] = (screenWidth / 2 - bounds[2] / 2) + 2 * padding + itemSpacing + offx;
		listOrigin[1] = bounds[1] + spaceBeforeList + lineGap;

		for (int i = 0; i < labels.length; i++)
		{
			// Every row gets the same x, one padding to the right of the widest text.
			rowPositions[i][0] = listOrigin[0] + maxTextWidth + padding;
			rowPositions[i][1] += listOrigin[1];
		}

		for (int i = 0; i < count; i++)
		{
			// Centres the row of buttons on the screen. Example: screen width 1280, two buttons of
			// 150 and padding 19 give x = 480 and 649, spanning 480 to 799.
			buttonPositions[i][0] = (((2 * i - (count - 1)) * padding + (2 * i - count) * maxButtonWidth) + screenWidth) / 2 + offx;

			buttonPositions[i][1] = bounds[1] + spaceBeforeList + rowHeight + lineGap * 2;

			// If the buttons would run past the screen bottom, they are moved up to end one
			// lineGap above it.
			if (buttonPositions[i][1] + buttonsHeight > screenHeight)
			{
				buttonPositions[i][1] = screenHeight - buttonsHeight - lineGap;
			}

			buttonPositions[i][2] = maxButtonWidth;
			buttonPositions[i][3] = buttonsHeight;

			buttonCenters[i][0] = buttonPositions[i][0] + maxButtonWidth / 2;
			buttonCenters[i][1] = buttonPositions[i][1] + buttonPositions[i][3] / 2;
		}
	}

	private int[] measureText (String text)
	{
		return measureTextLines(text, false, false);
	}

	private int[] measureTextFont (String text, boolean largeFont)
	{
		return measureTextLines(text, largeFont, false);
	}

	/**
	 * Width is that of the widest line, and height adds a third of the "Ig" height between lines.
	 * Example: a height of 30 and 2 lines give 30 * 2 + 10 * 1 = 70. The call also stores the
	 * single-line height in textHeight.
	 */
	private int[] measureTextLines (String text, boolean largeFont, boolean ignored)
	{
		int r[] = new int[2];
		BitmapFont font = largeFont ? Assets.fontLarge : Assets.fontMedium;
		String lines[] = text.split("\n");
		int n = lines.length;

		GlyphLayout ls;
		ls = new GlyphLayout();

		int maxWidth = 0;
		int width = 0;

		for (int i = 0; i < n; i++)
		{
			String line = lines[i];
			ls.setText(font, line);
			width = (int) ls.width;
			maxWidth = Math.max(width, maxWidth);
		}

		r[0] = maxWidth;

		ls.setText(font, "Ig");
		textHeight = (int) ls.height;
		r[1] = textHeight * n + (int) (ls.height / 3) * (n - 1);

		return r;
	}

	/**
	 * Splits the widest line once, measured with the medium font. Example: "hello wonderful world"
	 * has length 21, middle 10, and its first space at or after 10 is at 15. That gives "hello
	 * wonderful\nworld".
	 */
	private String wrapText (String text)
	{

		String[] a = text.split("\n");
		int n = a.length;

		int s;
		GlyphLayout ls;
		ls = new GlyphLayout();

		int w = 0, ln = 0;
		s = 0;

		for (int i = 0; i < n; i++)
		{
			ls.setText(Assets.fontMedium, a[i]);
			s = (int) ls.width;
			if (s > w)
			{
				w = s;
				ln = i;
			}
		}

		int l = a[ln].length();
		int p = a[ln].indexOf(" ", l / 2);
        boolean d=true;
                
		// When the nearest space after the middle is more than 10 characters away, the search
		// restarts from 10 characters before the middle.
		if ((p - l / 2) > 10)
		{
			p = a[ln].indexOf(" ", Math.max(0, (l / 2 - 10)));
		}

		// A space is only used when it is found within 10 characters of the middle.
		// Otherwise the line is cut at its middle, and no character is dropped.
		if ((p < 0) || (p - l / 2 > 10))
		{
			p = l / 2;
			d=false;
		}

		// This shifts the split position from the line to the whole text by adding the lengths of
		// the earlier lines plus 1 each.
		for (int i = 0; i < ln; i++)
		{
			p += a[i].length() + 1;
		}

                String t = "";
		// With a space found, the newline replaces that space. Without one, the newline is
		// inserted and every character is kept.
		if(d) 
		{
			t = text.substring(0, p) + "\n" + text.substring(p + 1);
		}
                else
                {
			t = text.substring(0, p) + "\n" + text.substring(p);
                } 
                
		return t;
	}

	public boolean hasTitle ()
	{
		return ( (title != null) && !title.isEmpty());
	}

	// bounds to enable toggling of selection
	public int[] getItemBounds (int i)
	{
		// The rectangle is panelWidth wide and itemSpacing tall. It ends headerHeight to the right
		// of the row's x, so it covers the text to the left of that point.
		return new int[] { rowPositions[i][0] + headerHeight - panelWidth, rowPositions[i][1], panelWidth, itemSpacing };
	}

	public void toggleItem (int i)
	{
		// The constructor kept the caller's array reference, so the caller sees this change.
		enabled[i] = !enabled[i];
	}

}
