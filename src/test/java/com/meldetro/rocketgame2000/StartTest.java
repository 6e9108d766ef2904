package com.meldetro.rocketgame2000;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startOpensTheMainMenu() throws Exception
	{
		ProVersionPurchase game = GameHarness.start();
		assertTrue(game.getStage() instanceof MainMenuScreen);
		assertEquals(1280, GameSettings.screenWidth);
		assertEquals(720, GameSettings.screenHeight);
		assertNotNull(Assets.allMaps);
	}
}
