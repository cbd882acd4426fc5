/*
 * Plays level boards through Player: solve taps each tile until it matches m_solution, 250 ms
 * frames move the water one path tile per WATER_TIME step, and runOutOfTime ends the clock. The
 * tests then check the page, the saved progress, the printed sounds and the lines drawn.
 */
package com.bririmex.fixit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bririmex.a.l;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The pipe board: turning tiles, the time, the water run and progress.
 */
public class PuzzleTest extends Player
{
	@Test
	public void solvedBoardRunsToTheOutletAndSavesProgress()
	{
		playLevel(0);
		// solve stops tapping as soon as a tap makes trace reach the outlet, because run leaves
		// the game page.
		solve();
		assertEquals(m_app.PAGE_GAME_ANIMATION, m_app.m_page);
		// On a 4 by 4 board the path has at most 16 tiles, needing that many steps plus one to
		// finish; 20 frames cover it.
		frames(20, 250);
		assertEquals(m_app.PAGE_GAME_FINISH, m_app.m_page);
		assertTrue(m_app.m_game.isLevelFinish(0, 0));
		assertTrue(printed().contains("sound: play win"));
		tap(m_app.BUTTON_CONTINUE);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		assertEquals(1, m_app.m_game.m_level);
		int tile = m_app.m_game.m_tiles[0];
		tapTile(0);
		// One tap is one clockwise quarter turn.
		assertEquals(a.turn(tile, 1), m_app.m_game.m_tiles[0]);
		solve();
		frames(20, 250);
		assertEquals(2, m_app.m_game.nextLevel(0));
		// Finishing an earlier level again keeps the progress.
		tap(m_app.BUTTON_BACK);
		tapLevel(0);
		// finished is 2 while m_level is 0, so this win saves nothing.
		solve();
		frames(20, 250);
		assertEquals(m_app.PAGE_GAME_FINISH, m_app.m_page);
		assertEquals(2, m_app.m_game.nextLevel(0));
	}

	@Test
	public void brokenBoardLeaksWhenTheTimeRunsOut()
	{
		playLevel(0);
		int[] tiles = m_app.m_game.m_tiles.clone();
		runOutOfTime();
		assertEquals(m_app.PAGE_GAME_ANIMATION, m_app.m_page);
		frames(20, 250);
		assertEquals(m_app.PAGE_GAME_OVER, m_app.m_page);
		assertTrue(printed().contains("sound: play lose"));
		assertEquals(0, m_app.m_game.nextLevel(0));
		// Back goes on with the same tiles and the whole time.
		tap(m_app.BUTTON_RESET);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		assertArrayEquals(tiles, m_app.m_game.m_tiles);
		// A 4 by 4 board gets 4 * 4 * 2000 = 32000 ms; a 16 ms frame may already have passed.
		assertTrue(m_app.m_game.m_time > 31000);
	}

	@Test
	public void stopEndsTheRun()
	{
		playLevel(0);
		solve();
		tap(m_app.BUTTON_BACK);
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
		assertEquals(0, m_app.m_game.m_water);
		assertTrue(printed().contains("sound: stop loop"));
		// The board is still solved, so the time running out starts the water again and the back
		// key must stop it too.
		runOutOfTime();
		back();
		assertEquals(m_app.PAGE_GAME, m_app.m_page);
	}

	@Test
	public void pressTurnsOneTileOnceAndLeavesButtonsWorking()
	{
		playLevel(0);
		a game = m_app.m_game;
		int tile = game.m_tiles[5];
		// One pixel inside column 1, row 1: index 1 * 4 + 1 = 5. Held three frames, it still turns
		// once because m_press stays 1.
		l.core.press(game.m_left + game.m_tile + 1, game.m_top + game.m_tile + 1);
		frames(3, 16);
		l.core.release();
		frames(1, 16);
		assertEquals(a.turn(tile, 1), game.m_tiles[5]);
		assertTrue(printed().contains("vibrate: 35 ms"));
		tap(m_app.BUTTON_RESET);
		assertEquals(m_app.PAGE_GAME_HINT, m_app.m_page);
	}

	@Test
	public void hintPageDrawsTheSolution()
	{
		List<String> lines = new ArrayList<>();
		// Each drawn line is recorded as text so two frames can be compared.
		m_app = launch(new l()
		{
			@Override
			public void drawLine(int x1, int y1, int x2, int y2)
			{
				lines.add(x1 + "," + y1 + "," + x2 + "," + y2);
			}
		});
		playLevel(0);
		tap(m_app.BUTTON_RESET);
		lines.clear();
		frames(1, 16);
		String hint = lines.toString();
		tap(m_app.BUTTON_BACK);
		lines.clear();
		frames(1, 16);
		assertNotEquals(hint, lines.toString());
		// draw uses m_solution when hint is set, so a board set to the solution must draw the same
		// lines as the hint page.
		m_app.m_game.m_tiles = m_app.m_game.m_solution.clone();
		lines.clear();
		frames(1, 16);
		assertEquals(hint, lines.toString());
		assertFalse(hint.equals("[]"));
	}
}
