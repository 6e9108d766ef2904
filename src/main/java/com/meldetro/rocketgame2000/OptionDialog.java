package com.meldetro.rocketgame2000;

import java.util.ArrayList;

/**
 * A dialog with one or more options.
 *
 */
public class OptionDialog
{
	static final int screenWidth = GameSettings.screenWidth;
	static final int screenHeight = GameSettings.screenHeight;
	static final int smallMargin = (int)(13*GameSettings.uiScale);
	static final int largeMargin = (int)(20*GameSettings.uiScale);

	public String text;
	public int itemCount;
	public String[] labels;
	public com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[] images;
	public boolean imageMode;

	// This is the location and size of the entire dialog.
	// It is drawn centered on the screen, shifted by the optional origin.
	public int[] bounds = new int[4]; // x,y,w,h (in screen coordinates)

	// The location of the text (only for labels or captions)
	public int[] titlePos = new int[2];
	public int[] textPos = new int[2];
	private int[] textSize = new int[2];
	private int[] titleSize = new int[]{0,0};

	public String[] replacements;
	public String caption;
	public boolean hasHighlights=false; // uses xxx replacement.
	public int[][] highlightBounds;
	public int[] highlightLines;

	public String title; // an optional first line split off from the text, measured in the large font.

	private int[][] itemSizes; // each item in the panel (in screen coordinates)
	public int[][] itemBounds; // each item in the panel (in screen coordinates)
	public int[][] itemCenters; // each item in the panel (in screen coordinates)

	private int maxItemWidth;
	private int maxItemHeight;
	private int lineHeight;



	public OptionDialog(String dialogText, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[] images)
	{
		// image mode
		imageMode=true;
		text = dialogText;
		this.images = images;
		itemCount = images.length;
		if (itemCount > 0)
		{
			itemBounds = new int[itemCount][4];
			itemCenters = new int[itemCount][2];
			itemSizes = new int[itemCount][2];
		}
		layoutAtOrigin();

	}

	public OptionDialog(String dialogText, String[] buttonLabels)
	{
		this(dialogText, null, buttonLabels, false, null, "");
	}

	public OptionDialog(String dialogText, String[] options, com.badlogic.gdx.math.Vector2 origin)
	{
		// position relative to the given point
		this(dialogText, null, options, false, origin, "");
	}

	public OptionDialog(String dialogText, String[] options, boolean splitTitle)
	{
		// optionally split the first line off as the title
		this(dialogText, null, options, splitTitle, null, "");
	}

	public OptionDialog(String dialogText, String[] substitutionStrings, String[] options, String caption )
	{
		// If the replacement strings are set, then there are items to highlight replace xxx in dialog text.
		this(dialogText, substitutionStrings, options, false, null, caption);
	}

	public OptionDialog(String dialogText, String[] substitutionStrings, String[] options, boolean splitTitle, com.badlogic.gdx.math.Vector2 origin, String caption)
	{
		imageMode=false;
		text = dialogText;
		labels = options;
		itemCount = options.length;
		int originX = 0, originY=0;
		replacements = substitutionStrings;
		this.caption = caption;
		if (origin != null)
		{
			originX = (int)origin.x;
			originY = (int)origin.y;
		}
		if (splitTitle)
		{
			String[] textParts = dialogText.split("\n",2);
			if (textParts.length >= 2)
			{
				title = textParts[0];
				text = textParts[1];
			}
		}
		if (replacements != null)
		{
			hasHighlights=true;
			// the highlightline collection is determined during the main layout step
			highlightBounds = new int[replacements.length][4];
		} else {
			hasHighlights=false;
		}
		if (itemCount > 0)
		{
			itemBounds = new int[itemCount][4];
			itemCenters = new int[itemCount][2];
			itemSizes = new int[itemCount][2];
		}
		layout(originX, originY);
	}

	private void layout(int originX, int originY) {
		int totalHeight, totalWidth;
		if (hasHighlights)
		{
			// begin by doing the text substitution, if any
			String[] parts = text.split("\n");
			// layout the highlight areas
			ArrayList al = new ArrayList();
			// Record every line that contains xxx
			for (int i = 0; i<parts.length; i++)
			{
				if (parts[i].contains("xxx"))
				{
					al.add(i);
				}
			}
			highlightLines = new int[al.size()];
			for (int i = 0; i< highlightLines.length; i++ )
			{
				highlightLines[i] = (Integer)al.get(i);
			}
			for (int q = 0; q < replacements.length; q++)
			{
				text = text.replaceFirst("xxx", replacements[q]);
			}
		}
		int textHeight, itemHeight, titleHeight=0;
		int titleOffset=0;
		if (hasTitle())
		{
			// measure the title and the offset it adds above the text
			int[] dims = measure(title,true);

			titleSize = dims;
			titleHeight = dims[1];
			titleOffset = largeMargin + titleHeight;

		}
		// Regardless, measure and wrap text as needed
		textSize = measure(text);
		while (textSize[0] + smallMargin *2 > screenWidth)
		{
			text = wrapText(text);
			textSize = measure(text);
		}
		textHeight = textSize[1];
		if (itemCount > 0)
		{
			for (int i = 0; i < itemCount; i++)
			{
				// measure every label that will be drawn
				if (imageMode)
				{
					itemSizes[i] = new int[] { images[i].getRegionWidth(), images[i].getRegionHeight() };
				} else
				{
					int[] dims = measure(labels[i]);
					itemSizes[i] = dims;
				}
			}
			// find max item size in x and y, set these to each itemWidth and itemHeight to maintain a grid
			maxItemWidth = itemSizes[0][0];
			maxItemHeight = itemSizes[0][1];
			for (int i=1; i<itemCount; i++)
			{
				if (itemSizes[i][0] > maxItemWidth)
				{
					maxItemWidth = itemSizes[i][0];
				}
				if (itemSizes[i][1] > maxItemHeight)
				{
					maxItemHeight = itemSizes[i][1];
				}
			}
			if (!imageMode)
			{
				// expand padding by 10 scaled units on each side
				maxItemWidth = (int) (maxItemWidth + GameSettings.uiScale * 20);
				maxItemHeight = (int) (maxItemHeight + GameSettings.uiScale * 20);
			}
			// Figure out overall size of dialog.
			if (imageMode)
			{
				itemHeight = itemSizes[0][1];
			} else {
				itemHeight = maxItemHeight;
			}
			int spaceHeight = titleOffset + textHeight + itemHeight;
			totalHeight = largeMargin + largeMargin + spaceHeight + largeMargin;
			totalWidth = smallMargin + (itemCount  * maxItemWidth) + smallMargin + (smallMargin * (itemCount - 1));
			// make sure the text or at least the title will fit, if present
			if (totalWidth < titleSize[0] + smallMargin * 2)
			{
				totalWidth = titleSize[0] + smallMargin * 2;
			}
			if (totalWidth < textSize[0] + smallMargin * 2)
			{
				totalWidth = textSize[0] + smallMargin * 2;
			}
		} else {
			// text-only dialog
			maxItemWidth = 0;
			totalHeight = largeMargin + largeMargin + textHeight;
			totalWidth = smallMargin + textSize[0] + smallMargin;
			itemHeight = 0;
		}
		bounds[0] = (screenWidth - totalWidth) / 2 + originX;
		bounds[1] = (screenHeight - totalHeight) / 2 + originY;
		bounds[2] = totalWidth;
		bounds[3] = totalHeight;
		
		if (hasTitle())
		{
			titlePos[0] = (screenWidth )/2 + originX;
			titlePos[1] = bounds[1] + largeMargin + titleSize[1]/2 ;

			
			textPos[0]= (screenWidth )/2 + originX;
			textPos[1] = bounds[1] + titleOffset + largeMargin + textHeight/2 ;
		} else {

			textPos[0]= (screenWidth )/2 + originX;
			textPos[1] = bounds[1] + largeMargin + textHeight/2 ;
		}

		// Lay out the items in a centered row below the text, kept on screen
		for (int i=0; i< itemCount; i++)
		{
			itemBounds[i][0] = (screenWidth + (  ((i*2) - (itemCount - 1)) * smallMargin) + ((i*2-itemCount)*maxItemWidth))/2 + originX;
			itemBounds[i][1] = bounds[1] + titleOffset + textHeight + largeMargin + largeMargin;
			if (itemBounds[i][1] + itemHeight > screenHeight)
			{
				itemBounds[i][1] = screenHeight - itemHeight - largeMargin;
			}
			itemBounds[i][2] = maxItemWidth;
			itemBounds[i][3] = itemHeight;
			itemCenters[i][0] = itemBounds[i][0] + maxItemWidth/2;
			itemCenters[i][1] = itemBounds[i][1] + itemHeight/2;
		}

		// Finish with highlight bounds calculation
		if (hasHighlights)
		{
			// alright, layout the highlight areas. Have to measure out the line height... assume that the replacements each take up one full line
			com.badlogic.gdx.graphics.g2d.GlyphLayout glyphLayout = new com.badlogic.gdx.graphics.g2d.GlyphLayout();
			glyphLayout.setText(Assets.fontMedium, "Ig");
			int lineHeight = (int)glyphLayout.height + (int)(glyphLayout.height/3);
			for (int i = 0; i< highlightLines.length; i++)
			{
				int w = textSize[0];
				highlightBounds[i][0] = screenWidth /2 - w/2 + originX;
				highlightBounds[i][2] = w;
				highlightBounds[i][1] = bounds[1] + largeMargin + highlightLines[i] * lineHeight ;
				highlightBounds[i][3] = lineHeight;
			}
		}
	}

	private int[] measure(String text)
	{
		return measure(text, false);
	}

	private int[] measure(String text, boolean isTitle)
	{
		return measure(text,isTitle,false);
	}


	private int[] measure(String text, boolean isTitle, boolean measureAsBold)
	{
		int[] dims = new int[2];
		com.badlogic.gdx.graphics.g2d.BitmapFont font;
		if (isTitle)
		{
			font = Assets.fontLarge;
		} else {
			font = Assets.fontMedium;
		}

		// measure each line of text (split on newlines), return the widest line's width and the total height
		String[] parts = text.split("\n");
		int lineCount = parts.length;
		int maxWidth = 0;
		com.badlogic.gdx.graphics.g2d.GlyphLayout glyphLayout = new com.badlogic.gdx.graphics.g2d.GlyphLayout();
		for (int i=0; i< lineCount; i++)
		{
			glyphLayout.setText(font, parts[i]);
			int w = (int)glyphLayout.width;
			if (w > maxWidth)
			{
				maxWidth = w;
			}
		}
		dims[0] = maxWidth;
		// line height from a reference string, with a third of it as spacing between lines
		glyphLayout.setText(font, "Ig");
		lineHeight = (int)glyphLayout.height;
		int height =  (lineCount * lineHeight)  + ((int)(glyphLayout.height / 3) * (lineCount-1));
		dims[1] =  height;
		return dims;
	}

	private String wrapText(String text)
	{
		// Run through the lines, find the longest line and break it in two near its midpoint.
		String[] parts = text.split("\n");
		int lineCount = parts.length;
		int maxWidth = 0;
		int maxWidthLine = 0;
		com.badlogic.gdx.graphics.g2d.GlyphLayout glyphLayout = new com.badlogic.gdx.graphics.g2d.GlyphLayout();
		for (int i=0; i< lineCount; i++)
		{
			glyphLayout.setText(Assets.fontMedium, parts[i]);
			int w = (int)glyphLayout.width;
			if (w > maxWidth)
			{
				maxWidth = w;
				maxWidthLine = i;
			}
		}
		int charCount = parts[maxWidthLine].length();
		int switchPoint = parts[maxWidthLine].indexOf(" ", charCount / 2);
		if ((switchPoint - charCount / 2) > 10)
		{
			// the space after the middle is too far away, search again from a little before the middle
			switchPoint = parts[maxWidthLine].indexOf(" ", Math.max(0,charCount / 2 -10));
		}
		boolean breakAtSpace;
		if (switchPoint >=0 && switchPoint - charCount / 2 <= 10)
		{
			// break at the space found; the space itself is replaced by the line break
			breakAtSpace = true;
		} else {
			switchPoint = charCount / 2;
			breakAtSpace = false;
		}
		// This position is relative to the line. Translate it to the full-text string.
		for (int i=0; i<maxWidthLine; i++)
		{
			switchPoint += parts[i].length() + 1;
		}
		// the lines below the one broken move down by one, and their highlights with them
		for (int i = 0; hasHighlights && i < highlightLines.length; i++)
		{
			if (highlightLines[i] > maxWidthLine) highlightLines[i]++;
		}
		String result;
		if (breakAtSpace)
		{
			result = text.substring(0,switchPoint) +"\n" + text.substring(switchPoint+1);
		}else{
			result = text.substring(0,switchPoint) + "\n" + text.substring(switchPoint);
		}
		return result;

	}

	private void layoutAtOrigin()
	{
		// center the dialog on the screen.
		layout(0,0);
	}

	public boolean hasTitle()
	{
		return title != null && !title.isEmpty();
	}




}
