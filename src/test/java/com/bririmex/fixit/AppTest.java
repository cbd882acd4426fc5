package com.bririmex.fixit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririmex.a.l;
import org.junit.Test;

/**
 * The pages around a game: main page, settings row, level list and leaving a game.
 */
public class AppTest extends Player
{
	@Test
	public void playOpensTheLevelList()
	{
		tap(m_app.BUTTON_PLAY);
		assertEquals(m_app.PAGE_LEVELS, m_app.m_page);
	}

	@Test
	public void settingsRowOpensAndCloses()
	{
		tap(m_app.BUTTON_SETTINGS);
		assertTrue(m_app.m_showSettings);
		tap(m_app.BUTTON_SETTINGS);
		assertFalse(m_app.m_showSettings);
		tap(m_app.BUTTON_SETTINGS);
		back();
		assertFalse(m_app.m_showSettings);
		// frame still returns true here, so back closing the settings row did not end the run.
		assertTrue(l.core.frame(16));
	}

	@Test
	public void soundAndVibrationToggleAndAreKept()
	{
		tap(m_app.BUTTON_SETTINGS);
		tap(m_app.BUTTON_SOUND);
		tap(m_app.BUTTON_VIBRATION);
		// The new l loads the settings file named in begin, so these values come from what was
		// saved.
		m_app = launch(new l());
		assertFalse(m_app.m_sound);
		assertFalse(m_app.m_vibration);
		// Turning them on again gives feedback.
		tap(m_app.BUTTON_SETTINGS);
		tap(m_app.BUTTON_SOUND);
		tap(m_app.BUTTON_VIBRATION);
		// The trailing newline rules out the looped form, which prints " in a loop" after the
		// name.
		assertTrue(printed().contains("sound: play win\n"));
		assertTrue(printed().contains("vibrate: 35 ms"));
		assertTrue(launch(new l()).m_sound);
	}

	@Test
	public void aboutShareAndUnlockReachTheHost()
	{
		tap(m_app.BUTTON_SHARE);
		tap(m_app.BUTTON_SETTINGS);
		tap(m_app.BUTTON_ABOUT);
		tap(m_app.BUTTON_UNLOCK);
		assertTrue(printed().contains("share: the game"));
		assertTrue(printed().contains("about: shown"));
		assertTrue(printed().contains("billing: pay refused"));
		assertFalse(l.core.isPayed());
	}

	@Test
	public void exitAndBackKeyEndTheRun()
	{
		tap(m_app.BUTTON_EXIT);
		// frame returns false once exit has cleared m_running; a fresh launch is needed to try the
		// back key alone.
		assertFalse(l.core.frame(16));
		m_app = launch(new l());
		back();
		assertFalse(l.core.frame(16));
	}

	@Test
	public void levelListPagesWrapAndAreSaved()
	{
		tap(m_app.BUTTON_PLAY);
		// Prev from the first page wraps to page 2; the twelve 50 ms frames give App 600 ms before
		// the page is read.
		tap(m_app.BUTTON_PREV);
		frames(12, 50);
		assertEquals(2, m_app.m_levelPage);
		tap(m_app.BUTTON_NEXT);
		frames(12, 50);
		assertEquals(0, m_app.m_levelPage);
		tap(m_app.BUTTON_NEXT);
		frames(12, 50);
		assertEquals(1, m_app.m_levelPage);
		// The page is stored as a string under "page".
		assertEquals("1", l.core.loadSetting("page", ""));
		tap(m_app.BUTTON_BACK);
		assertEquals(m_app.PAGE_MAIN, m_app.m_page);
	}

	@Test
	public void onlyLevelsUpToTheNextUnfinishedOpen()
	{
		assertEquals(0, m_app.m_game.nextLevel(0));
		assertFalse(m_app.m_game.isLevelFinish(0, 0));
		// Only level 0 is open, because no "level0" setting means finished is 0, so tapping level
		// 1 leaves the list shown.
		playLevel(1);
		assertEquals(m_app.PAGE_LEVELS, m_app.m_page);
		tapLevel(0);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		// A finished page has no next level and all its levels open.
		l.core.saveSetting("level2", 30);
		assertEquals(-1, m_app.m_game.nextLevel(2));
		assertTrue(m_app.m_game.isLevelFinish(2, 29));
	}

	@Test
	public void continueOpensTheNextUnfinishedLevel()
	{
		// Three finished levels make level 3 the next one, since levels are finished in order.
		l.core.saveSetting("level0", 3);
		tap(m_app.BUTTON_PLAY);
		tap(m_app.BUTTON_CONTINUE);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		assertEquals(3, m_app.m_game.m_level);
	}

	@Test
	public void leaveGoesThroughTheAdToTheLevelList()
	{
		playLevel(0);
		tap(m_app.BUTTON_BACK);
		assertEquals(m_app.PAGE_LEVELS, m_app.m_page);
		assertTrue(printed().contains("ad: fullscreen"));
	}

	@Test
	public void leaveDialogCancelsReplaysAndLeaves()
	{
		playLevel(0);
		// Taken before any turn, so it equals the board as loadLevel left it.
		int[] first = m_app.m_game.m_tiles.clone();
		back();
		assertEquals(m_app.PAGE_GAME_EXIT, m_app.m_page);
		tap(m_app.BUTTON_CANCEL);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		tapTile(0);
		back();
		tap(m_app.BUTTON_RESET);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		assertArrayEquals(first, m_app.m_game.m_tiles);
		back();
		tap(m_app.BUTTON_OK);
		assertEquals(m_app.PAGE_LEVELS, m_app.m_page);
	}
}
