/*
 * Checks the layout of MenuPanel, OptionDialog, the main menu's about dialog and HighscoreScreen.
 * Each is built inside a GameHarness.onRender call, and their fields are then read, private ones
 * through Jobs.get and Jobs.call. Every test first brings up the game or a screen through a Jobs
 * helper.
 */
package com.meldetro.rocketgame2000;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

/** The layout rules of the dialogs, panels and screens that the menu jobs draw and hit-test. */
public class DialogRulesTest
{
	@Test
	public void wrappingALaterLineKeepsEveryCharacterInPlace() throws Exception
	{
		Jobs.game();
		Object[] wrappers = GameHarness.onRender(() -> new Object[] {
				new MenuPanel("Settings", new String[] { "Music" }, new boolean[] { true }, null, new String[] { "OK" }),
				new OptionDialog("Question", new String[] { "OK" }) });
		// Forty letters with no space, so no break point exists.
		String longLine = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN";
		for (Object wrapper : wrappers)
		{
			String kind = wrapper.getClass().getSimpleName();
			// The short first line "ab" stays as it is, and only the later line is split at its
			// space.
			assertEquals(kind, "ab\nhello\nworld", Jobs.call(wrapper, "wrapText", "ab\nhello world"));
			// a long line breaks at the space nearest after its middle, not inside a word
			assertEquals(kind, "ab\nthe quick brown fox jumps\nover the lazy dog", Jobs.call(wrapper, "wrapText", "ab\nthe quick brown fox jumps over the lazy dog"));
			// Without a space, the 40-character line is cut at its middle into two pieces of 20.
			assertEquals(kind, "ab\n" + longLine.substring(0, 20) + "\n" + longLine.substring(20), Jobs.call(wrapper, "wrapText", "ab\n" + longLine));
		}
	}

	@Test
	public void aPanelWithoutButtonsHoldsItsTitleAndEveryRow() throws Exception
	{
		Jobs.game();
		MenuPanel panel = GameHarness.onRender(() -> new MenuPanel("Settings", new String[] { "Music", "Sound effects" },
				new boolean[] { true, true }, null, new String[0]));
		// Bounds read as x, y, width, height, so last[1] + last[3] is where the final row ends.
		// Without buttons, the panel must still reach that far.
		int[] last = panel.getItemBounds(1);
		assertTrue(panel.titlePosition[1] < last[1]);
		assertTrue("the last row ends at " + (last[1] + last[3]), last[1] + last[3] <= panel.bounds[1] + panel.bounds[3]);
	}

	@Test
	public void aDialogSplitsOffItsTitleAndHighlightsEachLinkLine() throws Exception
	{
		MainMenuScreen menu = Jobs.menu();
		// The third argument true splits the first line off as the title.
		OptionDialog titled = GameHarness.onRender(() -> new OptionDialog("Title\nline one\nline two", new String[] { "OK" }, true));
		assertEquals("Title", titled.title);
		assertEquals("line one\nline two", titled.text);
		// y grows from the title to the text to the first button.
		assertTrue(titled.titlePos[1] < titled.textPos[1] && titled.textPos[1] < titled.itemBounds[0][1]);
		OptionDialog plain = GameHarness.onRender(() -> new OptionDialog("Title\nline one", new String[] { "OK" }, false));
		assertFalse(plain.hasTitle());
		assertEquals("Title\nline one", plain.text);

		OptionDialog about = Jobs.get(menu, "aboutDialog");
		assertFalse(about.text.contains("xxx"));
		String[] lines = about.text.split("\n");
		assertArrayEquals(new int[] { 1, 2, 3 }, about.highlightLines);
		int bottom = about.bounds[1];
		for (int i = 0; i < 3; i++)
		{
			assertTrue(lines[about.highlightLines[i]].endsWith(about.replacements[i]));
			int[] link = about.highlightBounds[i];
			assertTrue("link " + i + " lies below the one before, inside the dialog", link[1] >= bottom && link[3] > 0
					&& link[0] >= about.bounds[0] && link[0] + link[2] <= about.bounds[0] + about.bounds[2]);
			// Each link must start at or below where the previous one ended.
			bottom = link[1] + link[3];
		}
		assertTrue("the links lie above the OK button", bottom <= about.itemBounds[0][1]);
	}

	// The high-score rows are fontMedium's line height plus 1.25 textSize apart, and the screen is
	// 12.5 rows and a button tall: it must fit the 720 window.
	@Test
	public void theHighScoreButtonsLieInsideTheWindow() throws Exception
	{
		Jobs.noServer();
		HighscoreScreen screen = Jobs.scores();
		Vector2 offset = Jobs.get(screen, "cameraOffset");
		// Rows plus button height, less the camera's y offset, gives the Update button's lower
		// edge on screen.
		int bottom = (int) (12.5 * GameSettings.mediumLineSpacing) + (Integer) Jobs.get(screen, "buttonHeight") - (int) offset.y;
		// The test returns to the main menu before asserting, so the high-score screen is left
		// whether or not the check passes.
		Jobs.menu();
		assertTrue("the Update button ends at " + bottom, bottom <= 720);
	}
}
