/*
 * Drives the world strip (LevelSelectScreen) and the level grid (LevelSelectScreen2) with clicks,
 * mouse drags and keys through GameHarness. It checks what they draw by swapping each screen's
 * hudRenderer for a FlightKit.SpyBatch that records regions and texts. Click positions come from
 * the screens' public layout constants and the current scrollX, so they follow the layout. Each
 * test changes GameSettings statics such as currentWorld, the medal arrays, worldUnlocked and
 * isFullVersion, between the keep and restore calls.
 */
package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.FlightKit.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10 and 11: choose a world, choose a level; and which worlds are open. */
public class WorldAndLevelJobsTest
{
	@Before
	public void setUp() throws Exception
	{
		keep();
	}

	@After
	public void tearDown() throws Exception
	{
		restore();
	}

	/** Medals of world w: gold with cup, gold, silver with cup, silver, then none. */
	private static List<TextureRegion> medals(int w)
	{
		// Replaces world w's arrays with new ones in which levels 0 to 3 are completed and levels
		// 0 and 1 are gold. The expected list pairs level 0 (250 equal to the best players' 250)
		// with the gold cup and level 1 (best players' score 0) with the plain gold star. It pairs
		// level 2 (200 above 190) with the silver cup and level 3 (150 below 151) with the plain
		// silver star. Levels 4 to 7 show noStar.
		GameSettings.levelCompleted[w] = new boolean[] {true, true, true, true, false, false, false, false};
		GameSettings.levelGold[w] = new boolean[] {true, true, false, false, false, false, false, false};
		GameSettings.levelHighscore[w] = new int[] {250, 240, 200, 150, 0, 0, 0, 0};
		GameSettings.levelBestPlayersScore[w] = new int[] {250, 0, 190, 151, 0, 0, 0, 0};
		return Arrays.asList(Assets.cupGold, Assets.goldenStar, Assets.cupSilver, Assets.silverStar, Assets.noStar, Assets.noStar,
				Assets.noStar, Assets.noStar);
	}

	private static List<TextureRegion> medalsDrawn(FlightKit.SpyBatch batch) throws Exception
	{
		// Captures the next frame's draws in batch.frame and keeps only the medal regions, in
		// drawing order, so other textures cannot shift the indices.
		drawsNextFrame(batch, null);
		List<TextureRegion> all = Arrays.asList(Assets.cupGold, Assets.goldenStar, Assets.cupSilver, Assets.silverStar, Assets.noStar);
		List<TextureRegion> drawn = new ArrayList<>();
		for (TextureRegion r : batch.frame) if (all.contains(r)) drawn.add(r);
		return drawn;
	}

	private static int worldTileX(LevelSelectScreen screen, int w)
	{
		// Centre x of world w's tile on screen: gap, then w steps of tileWidth + gap, minus the
		// scroll, plus half a tile. With scrollX 0, world 1 is at 2·gap + 1.5·tileWidth. It holds
		// only for the scrollX read at call time.
		return LevelSelectScreen.gap + (LevelSelectScreen.tileWidth + LevelSelectScreen.gap) * w - screen.scrollX + LevelSelectScreen.tileWidth / 2;
	}

	@Test
	public void job10ChooseAWorld() throws Exception
	{
		List<TextureRegion> expected = medals(2);
		GameSettings.currentWorld = 0;
		GameHarness.run(() -> GameHarness.game.setScreen(new MainMenuScreen(GameHarness.game)));
		GameHarness.frames(3);
		// The count of managed shader programs is taken before leaving the menu and compared at
		// the end. Each SpriteBatch made without a shader creates its own, so a batch left
		// undisposed raises the count.
		int shaders = GameHarness.onRender(ShaderProgram::getNumManagedShaderPrograms);
		GameHarness.click((Button) get(GameHarness.game.getScreen(), "playButton"));
		LevelSelectScreen screen = (LevelSelectScreen) GameHarness.game.getScreen();
		// every world shows its medals per level, and every world after a locked one its lock
		FlightKit.SpyBatch batch = GameHarness.onRender(() -> spy(screen, "hudRenderer"));
		List<TextureRegion> drawn = medalsDrawn(batch);
		// 14 worlds × 8 levels give 112 medals. World 2's eight medals are entries 16 to 23
		// because worlds 0 and 1 come first. The 13 lock icons are one fewer than the 14 worlds.
		assertEquals(14 * 8, drawn.size());
		assertEquals(expected, drawn.subList(16, 24));
		assertEquals(13, drawsNextFrame(batch, Assets.lockIcon));
		// a drag scrolls the strip and opens nothing, the fling goes on after the release
		int y = GameSettings.screenHeight / 2;
		// Press at x 900, then move left in 100 px steps to 400: a 500 px drag, so scrollX should
		// be near 500 within 5. The release comes only after the frames, and the fling afterwards
		// pushes scrollX past the dragged value.
		mouse(900, y, true);
		for (int x = 800; x >= 400; x -= 100) mouse(x, y, null);
		GameHarness.frames(2);
		int dragged = screen.scrollX;
		assertEquals(500, dragged, 5);
		mouse(400, y, false);
		GameHarness.frames(5);
		assertTrue(screen.scrollX > dragged);
		assertSame(screen, GameHarness.game.getScreen());
		assertFalse(screen.infoShown);
		// Zeroes scroll and velocity on the render thread so that worldTileX gives true tile
		// positions for the clicks that follow.
		GameHarness.run(() -> {
			screen.scrollX = 0;
			screen.scrollVelocity = 0;
		});
		// a locked world opens the info dialog; OK closes it
		GameHarness.click(worldTileX(screen, 1), y);
		assertTrue(screen.infoShown);
		// The dialog's first item is clicked as its OK button.
		GameHarness.click(screen.infoDialog.itemBounds[0]);
		assertFalse(screen.infoShown);
		assertSame(screen, GameHarness.game.getScreen());
		// an open world opens its level list; back returns to the worlds, and from there to the menu
		GameHarness.click(worldTileX(screen, 0), y);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen2);
		assertEquals(0, GameSettings.currentWorld);
		GameHarness.key(ESCAPE);
		LevelSelectScreen back = (LevelSelectScreen) GameHarness.game.getScreen();
		GameHarness.click(back.backButton);
		assertTrue(GameHarness.game.getScreen() instanceof MainMenuScreen);
		// each screen left has released its sprite batch
		assertEquals(shaders, (int) GameHarness.onRender(ShaderProgram::getNumManagedShaderPrograms));
	}

	@Test
	public void job11ChooseALevel() throws Exception
	{
		List<TextureRegion> expected = medals(4);
		// The full version is set so that world 4 can be opened without unlocking it.
		GameSettings.isFullVersion = true;
		GameSettings.currentWorld = 4;
		GameHarness.run(() -> GameHarness.game.setScreen(new LevelSelectScreen(GameHarness.game)));
		LevelSelectScreen worlds = (LevelSelectScreen) GameHarness.game.getScreen();
		GameHarness.click(worldTileX(worlds, 4), GameSettings.screenHeight / 2);
		LevelSelectScreen2 screen = (LevelSelectScreen2) GameHarness.game.getScreen();
		assertEquals(4, GameSettings.currentWorld);
		// the 8 levels with their numbers, medals and best scores
		FlightKit.SpyBatch batch = GameHarness.onRender(() -> spy(screen, "hudRenderer"));
		assertEquals(expected, medalsDrawn(batch));
		// Each level's number is followed by its highscore from the array set in medals(4).
		assertEquals(Arrays.asList("1", "250", "2", "240", "3", "200", "4", "150", "5", "0", "6", "0", "7", "0", "8", "0"), batch.texts);
		// back returns to the worlds
		GameHarness.click(screen.backButton);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen);
		// a level tile starts that level of the world
		GameHarness.run(() -> GameHarness.game.setScreen(new LevelSelectScreen2(GameHarness.game)));
		int size = LevelSelectScreen2.tileSize, gap = LevelSelectScreen2.gap;
		// Centre of the tile in column 1, row 1 of a 4 × 2 grid centred on the screen: margin
		// (width − 4·size − 3·gap)/2, plus one tile step, plus half a tile, and the same
		// vertically with 2 rows and one gap. Row 1, column 1 is level index 1·4 + 1 = 5.
		int x = (GameSettings.screenWidth - size * 4 - gap * 3) / 2 + (size + gap) + size / 2;
		int y = (GameSettings.screenHeight - size * 2 - gap) / 2 + (size + gap) + size / 2;
		GameHarness.click(x, y);
		GameScreen game = screen();
		assertEquals(5, GameSettings.currentLevel);
		LevelGrid grid = get(game, "grid");
		// The grid's width is the length of a map row, and its height is the number of rows of map
		// 4/5.
		assertEquals(Assets.allMaps[4][5][1].length, grid.width);
		assertEquals(Assets.allMaps[4][5].length, grid.height);
	}

	@Test
	public void aWorldIsOpenWithTheFullVersionOrWhenThePreviousWorldIsCompleted() throws Exception
	{
		// With only worldUnlocked[4] set and no full version, world 5 opens its levels, while
		// world 6 only shows the info dialog, which OK then closes.
		GameSettings.worldUnlocked[4] = true;
		GameSettings.currentWorld = 5;
		GameHarness.run(() -> GameHarness.game.setScreen(new LevelSelectScreen(GameHarness.game)));
		LevelSelectScreen screen = (LevelSelectScreen) GameHarness.game.getScreen();
		int y = GameSettings.screenHeight / 2;
		GameHarness.click(worldTileX(screen, 6), y);
		assertTrue(screen.infoShown);
		GameHarness.click(screen.infoDialog.itemBounds[0]);
		GameHarness.click(worldTileX(screen, 5), y);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen2);
		assertEquals(5, GameSettings.currentWorld);
		// With the full version, no lock icon is drawn and world 6 opens directly.
		GameSettings.isFullVersion = true;
		GameHarness.run(() -> GameHarness.game.setScreen(new LevelSelectScreen(GameHarness.game)));
		LevelSelectScreen full = (LevelSelectScreen) GameHarness.game.getScreen();
		FlightKit.SpyBatch batch = GameHarness.onRender(() -> spy(full, "hudRenderer"));
		assertEquals(0, drawsNextFrame(batch, Assets.lockIcon));
		GameHarness.click(worldTileX(full, 6), y);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen2);
		assertEquals(6, GameSettings.currentWorld);
	}
}
