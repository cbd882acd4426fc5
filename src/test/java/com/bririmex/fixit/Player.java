package com.bririmex.fixit;

import com.bririmex.a.l;
import com.bririmex.a.z;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts App on the stand-in host, with no window and empty settings of its own, and plays it as
 * the host hands on a player's mouse and back key.
 */
public abstract class Player
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	ByteArrayOutputStream m_printed = new ByteArrayOutputStream();
	PrintStream m_out = System.out;
	App m_app;

	@Before
	public void begin() throws IOException
	{
		System.setProperty("settings", m_folder.newFile().getPath());
		System.setOut(new PrintStream(m_printed, true));
		m_app = launch(new l());
	}

	@After
	public void end()
	{
		System.setOut(m_out);
	}

	App launch(l core)
	{
		l.core = core;
		App app = (App)core.start(new App());
		core.frame(16);
		return app;
	}

	void frames(int count, int ms)
	{
		for (int i = 0; i < count; i++)
			l.core.frame(ms);
	}

	void tap(int x, int y)
	{
		l.core.press(x, y);
		l.core.frame(16);
		l.core.release();
		l.core.frame(16);
	}

	void tap(int button)
	{
		z rect = m_app.m_buttonPositions[button];
		tap(rect.X + rect.Width / 2, rect.Y + rect.Height / 2);
	}

	void tapLevel(int level)
	{
		int x = m_app.m_levelSpace + level % 3 * (m_app.m_levelSize + m_app.m_levelSpace);
		int y = m_app.m_levelOffset + m_app.m_smallButtonSize + m_app.m_levelVerticalSpace + level / 3 * (m_app.m_levelSize + m_app.m_levelVerticalSpace);
		tap(x + m_app.m_levelSize / 2, y + m_app.m_levelSize / 2);
	}

	void tapTile(int tile)
	{
		a game = m_app.m_game;
		tap(game.m_left + tile % game.m_size * game.m_tile + game.m_tile / 2, game.m_top + tile / game.m_size * game.m_tile + game.m_tile / 2);
	}

	void back()
	{
		m_app.keyInput(27, 0);
		m_app.keyInput(27, 1);
	}

	void playLevel(int level)
	{
		tap(m_app.BUTTON_PLAY);
		tapLevel(level);
	}

	// Turns tiles to the solution until the water runs.
	void solve()
	{
		a game = m_app.m_game;
		for (int i = 0; i < game.m_tiles.length; i++)
		{
			while (game.m_tiles[i] != game.m_solution[i] && m_app.m_page == m_app.PAGE_GAME)
				tapTile(i);
		}
	}

	// Runs the time down to its last ms, then out, so the water has not moved yet.
	void runOutOfTime()
	{
		frames(1, m_app.m_game.m_time - 1);
		frames(1, 1);
	}

	String printed()
	{
		return m_printed.toString();
	}
}
