package com.bririmex.fixit;

import com.bririmex.a.l;
import java.util.Random;

/**
 * The pipe puzzle. A tile is a mask of its open sides: 1 up, 2 right, 4 down, 8 left. Water comes in
 * at the left edge of the inlet row and must leave at the right edge of the outlet row.
 */
public class a
{
	// Steps for the sides up, right, down and left.
	static final int[] DX = { 0, 1, 0, -1 };
	static final int[] DY = { -1, 0, 1, 0 };
	// Each water step takes this long, in ms.
	final int WATER_TIME = 250;

	App app;
	int m_page = 0;
	int m_level = 0;
	int m_size = 4;
	int m_inlet = 0;
	int m_outlet = 0;
	int[] m_solution = new int[0];
	// The board as loadLevel first turned it, for reset.
	int[] m_first = new int[0];
	int[] m_tiles = new int[0];
	// Time left, in ms
	int m_time = 0;
	// Tiles that the water passes from the inlet, in order, and whether it then leaves at the outlet
	int[] m_path = new int[0];
	int m_pathLength = 0;
	boolean m_reached = false;
	// Tiles of the path that have water so far
	int m_water = 0;
	int m_waterTime = 0;
	// 1 while a press that started on a tile lasts, -1 for any other press
	int m_press = 0;
	// Layout
	int m_width = 0;
	int m_height = 0;
	int m_tile = 0;
	int m_left = 0;
	int m_top = 0;

	public a(App app)
	{
		this.app = app;
	}

	public int levelCount(int page)
	{
		return 30;
	}

	/**
	 * How many levels of the page are finished; they are finished in order.
	 */
	int finished(int page)
	{
		return Integer.parseInt(l.core.loadSetting("level" + page, "0"));
	}

	public int nextLevel(int page)
	{
		int next = finished(page);
		return next < levelCount(page) ? next : -1;
	}

	public boolean isLevelFinish(int page, int level)
	{
		return level < finished(page);
	}

	/**
	 * Lays a path from inlet to outlet and fills the rest at random, all from a seed of page and
	 * level, then turns every tile at random.
	 */
	public void loadLevel(int page, int level)
	{
		m_page = page;
		m_level = level;
		m_size = 4 + page;
		Random random = new Random(page * 100 + level);
		int count = m_size * m_size;
		m_solution = new int[count];
		m_path = new int[count];
		m_inlet = random.nextInt(m_size);
		m_outlet = random.nextInt(m_size);
		lay(random, 0, m_inlet, 3, new boolean[count]);
		m_first = new int[count];
		for (int i = 0; i < count; i++)
		{
			// Off the path, a straight or a bend piece
			if (m_solution[i] == 0)
				m_solution[i] = turn(random.nextBoolean() ? 5 : 3, random.nextInt(4));
			m_first[i] = turn(m_solution[i], random.nextInt(4));
		}
		m_tiles = m_first.clone();
		restart();
		sizeChanged(m_width, m_height);
	}

	/**
	 * Walks depth first through tiles not yet seen until it leaves at the outlet. On the way back
	 * each tile of the path gets the piece that joins the side it was entered by to the side left.
	 */
	private boolean lay(Random random, int x, int y, int from, boolean[] seen)
	{
		if (x == m_size)
			return y == m_outlet;
		if (x < 0 || y < 0 || y >= m_size || seen[y * m_size + x])
			return false;
		seen[y * m_size + x] = true;
		int start = random.nextInt(4);
		for (int i = 0; i < 4; i++)
		{
			int to = (start + i) % 4;
			if (to != from && lay(random, x + DX[to], y + DY[to], (to + 2) % 4, seen))
			{
				m_solution[y * m_size + x] = 1 << from | 1 << to;
				return true;
			}
		}
		return false;
	}

	/**
	 * The tile turned clockwise a number of quarter turns.
	 */
	static int turn(int tile, int turns)
	{
		for (int i = 0; i < turns; i++)
			tile = (tile << 1 | tile >> 3) & 15;
		return tile;
	}

	/**
	 * Follows the water from the inlet into m_path. True when it leaves through the outlet.
	 */
	private boolean trace(int[] tiles)
	{
		m_pathLength = 0;
		int x = 0;
		int y = m_inlet;
		int from = 3;
		while (x >= 0 && y >= 0 && x < m_size && y < m_size)
		{
			int tile = tiles[y * m_size + x];
			if ((tile & 1 << from) == 0)
				return false;
			m_path[m_pathLength++] = y * m_size + x;
			int to = Integer.numberOfTrailingZeros(tile & ~(1 << from));
			x += DX[to];
			y += DY[to];
			from = (to + 2) % 4;
		}
		return x == m_size && y == m_outlet;
	}

	// Starts the water on the path that trace last followed.
	private void run(boolean reached)
	{
		m_reached = reached;
		m_water = 0;
		m_waterTime = 0;
		app.setPage(app.PAGE_GAME_ANIMATION);
		app.startSound();
	}

	// Clears the water and starts the time again. A press that started the run ended on another page.
	private void restart()
	{
		m_press = 0;
		m_water = 0;
		m_time = m_size * m_size * 2000;
	}

	public void stop()
	{
		app.stopSound(0);
		restart();
		app.setPage(app.PAGE_GAME);
	}

	public void reset()
	{
		m_tiles = m_first.clone();
		restart();
		app.setPage(app.PAGE_GAME);
	}

	/**
	 * Square tiles as large as fit above the bottom band, the board centred.
	 */
	public void sizeChanged(int w, int h)
	{
		m_width = w;
		m_height = h;
		m_tile = Math.min(w, h - app.buttonSize()) / m_size;
		m_left = (w - m_tile * m_size) / 2;
		m_top = (h - app.buttonSize() - m_tile * m_size) / 2;
	}

	/**
	 * App hands on the game page's touches. True while a press that started on a tile lasts.
	 */
	public boolean input()
	{
		if (l.core.inputPositions() == 0)
		{
			m_press = 0;
			return false;
		}
		if (m_press == 0)
		{
			int x = l.core.inputPositionX(0) - m_left;
			int y = l.core.inputPositionY(0) - m_top;
			m_press = -1;
			if (x >= 0 && y >= 0 && x < m_tile * m_size && y < m_tile * m_size)
			{
				// A press turns its tile once, however long it lasts.
				m_press = 1;
				int i = y / m_tile * m_size + x / m_tile;
				m_tiles[i] = turn(m_tiles[i], 1);
				app.vibrate();
				if (trace(m_tiles))
					run(true);
			}
		}
		return m_press == 1;
	}

	public void draw(boolean first, boolean hint)
	{
		if (app.m_page == app.PAGE_GAME)
		{
			m_time -= l.core.frameTime();
			if (m_time <= 0)
			{
				m_time = 0;
				run(trace(m_tiles));
			}
		}
		else if (app.m_page == app.PAGE_GAME_ANIMATION)
		{
			m_waterTime += l.core.frameTime();
			while (m_waterTime >= WATER_TIME && app.m_page == app.PAGE_GAME_ANIMATION)
			{
				m_waterTime -= WATER_TIME;
				if (m_water < m_pathLength)
					m_water++;
				else if (m_reached)
				{
					// Finishing an earlier level again changes nothing.
					if (m_level == finished(m_page))
						l.core.saveSetting("level" + m_page, m_level + 1);
					app.stopSound(1);
					app.setPage(app.PAGE_GAME_FINISH);
				}
				else
				{
					app.stopSound(2);
					app.setPage(app.PAGE_GAME_OVER);
				}
			}
		}

		int[] tiles = hint ? m_solution : m_tiles;
		int half = m_tile / 2;
		int pen = Math.max(1, m_tile / 5);
		// Pens have square ends: a pipe stops half a pen short of the tile's side.
		int end = half - pen / 2;
		l.core.setPenWidth(pen);
		l.core.setColor(0.2f, 0.2f, 0.25f, 1.f);
		for (int i = 0; i < tiles.length; i++)
		{
			int x = m_left + i % m_size * m_tile;
			int y = m_top + i / m_size * m_tile;
			boolean wet = false;
			for (int k = 0; k < m_water; k++)
				wet |= m_path[k] == i;
			l.core.drawImage(wet ? app.m_levelOn : app.m_levelOff, x + 1, y + 1, m_tile - 2, m_tile - 2);
			for (int side = 0; side < 4; side++)
			{
				if ((tiles[i] & 1 << side) != 0)
					l.core.drawLine(x + half, y + half, x + half + DX[side] * end, y + half + DY[side] * end);
			}
		}
		// Inlet and outlet, on the board's edge tiles
		l.core.setColor(0.f, 0.4f, 1.f, 1.f);
		l.core.drawLine(m_left + pen / 2, m_top + m_inlet * m_tile + half, m_left + half / 2, m_top + m_inlet * m_tile + half);
		int right = m_left + m_size * m_tile;
		l.core.drawLine(right - half / 2, m_top + m_outlet * m_tile + half, right - pen / 2, m_top + m_outlet * m_tile + half);
	}

	/**
	 * The whole seconds left, in the middle of the bottom band.
	 */
	public void drawNumber()
	{
		String seconds = String.valueOf((m_time + 999) / 1000);
		int height = app.buttonSize() / 2;
		int width = app.getNumber(0).getWidth() * height / app.getNumber(0).getHeight();
		int x = (m_width - width * seconds.length()) / 2;
		for (char c : seconds.toCharArray())
		{
			l.core.drawImage(app.getNumber(c - '0'), x, m_height - app.buttonSize() + height / 2, width, height);
			x += width;
		}
	}
}
