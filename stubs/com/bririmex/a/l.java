// Stand-in for the maker's framework, which no registry serves: the core and its host. It runs the
// app in a Swing window, draws with Java2D and keeps settings in a properties file. Sound,
// vibration, share, about, tracking, ads and billing are not there: each prints a line instead.
package com.bririmex.a;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Properties;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class l
{
	public static l core = new l();

	f m_app;
	boolean m_running = false;
	String m_name = "app";
	int m_width = 800;
	int m_height = 480;
	boolean m_fullscreen = false;
	boolean m_pro = false;
	String m_publicKey = "";
	String m_imageLayer = "";
	BufferedImage m_screen;
	Graphics2D m_g;
	int m_frameTime = 0;
	// Pointer 0. A release that comes before any frame saw the press waits for one frame.
	int m_x = -1;
	int m_y = -1;
	boolean m_down = false;
	boolean m_seen = false;
	boolean m_release = false;
	File m_settingsFile;
	Properties m_settings = new Properties();
	ArrayList<String> m_sounds = new ArrayList<>();

	public static float abs(float value)
	{
		return Math.abs(value);
	}

	/**
	 * Starts the app whose class is named first in a window.
	 */
	public static void main(String[] args) throws Exception
	{
		f app = (f)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		javax.swing.SwingUtilities.invokeLater(() -> core.show(app));
	}

	/**
	 * Registers and sets up the app, as main does before its window shows; tests start here.
	 */
	public f start(f app)
	{
		m_app = app.register();
		m_app.configure();
		m_settingsFile = new File(System.getProperty("settings", new File(System.getProperty("user.home"), "." + m_name + ".properties").getPath()));
		try (FileInputStream in = new FileInputStream(m_settingsFile))
		{
			m_settings.load(in);
		}
		catch (IOException e)
		{
			// A first run has no settings yet.
		}
		m_running = true;
		m_app.setup();
		resize(m_width, m_height);
		return m_app;
	}

	void resize(int w, int h)
	{
		m_width = w;
		m_height = h;
		m_screen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		m_app.sizeChanged(w, h);
	}

	/**
	 * Runs one frame of the given length in ms. Returns false once the app has exited.
	 */
	public boolean frame(int ms)
	{
		if (!m_running)
			return false;
		m_frameTime = ms;
		// Input goes to the app while the pointer is down, and once more on its release.
		if (m_down || m_seen)
			m_app.input();
		m_seen = m_down;
		if (m_release)
			m_down = false;
		m_g = m_screen.createGraphics();
		m_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		m_app.draw2D();
		m_g.dispose();
		return m_running;
	}

	public void press(int x, int y)
	{
		m_x = x;
		m_y = y;
		m_down = true;
		m_release = false;
	}

	public void release()
	{
		m_release = true;
		if (m_seen)
			m_down = false;
	}

	void show(f app)
	{
		start(app);
		JFrame window = new JFrame(m_name);
		JPanel panel = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				g.drawImage(m_screen, 0, 0, null);
			}
		};
		panel.setPreferredSize(new Dimension(m_width, m_height));
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				press(e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				press(e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				release();
			}
		};
		panel.addMouseListener(mouse);
		panel.addMouseMotionListener(mouse);
		panel.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				resize(panel.getWidth(), panel.getHeight());
			}
		});
		// Escape is the back key.
		panel.setFocusable(true);
		panel.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					m_app.keyInput(e.getKeyCode(), 0);
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					m_app.keyInput(e.getKeyCode(), 1);
			}
		});
		window.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowIconified(WindowEvent e)
			{
				m_app.stop();
			}

			@Override
			public void windowDeiconified(WindowEvent e)
			{
				m_app.resume();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		window.add(panel);
		window.pack();
		window.setVisible(true);
		panel.requestFocusInWindow();
		long[] last = { System.nanoTime() };
		Timer timer = new Timer(16, null);
		timer.addActionListener(e ->
		{
			long now = System.nanoTime();
			boolean running = frame((int)((now - last[0]) / 1000000));
			last[0] = now;
			panel.repaint();
			if (!running)
			{
				timer.stop();
				window.dispose();
			}
		});
		timer.start();
	}

	public void exit()
	{
		m_app.stop();
		m_running = false;
	}

	// Images

	public void loadImageLayer(String folder)
	{
		m_imageLayer = folder;
	}

	public o loadImage(String name)
	{
		try
		{
			return new o(ImageIO.read(l.class.getResource("/" + m_imageLayer + "/" + name + ".png")));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void drawImage(o image, int x, int y, int w, int h)
	{
		m_g.drawImage(image.m_image, x, y, w, h, null);
	}

	/**
	 * Fits the image inside the rect, keeping its aspect, centred.
	 */
	public void drawCenterImage(o image, z rect)
	{
		float scale = Math.min(rect.Width / (float)image.getWidth(), rect.Height / (float)image.getHeight());
		int w = (int)(image.getWidth() * scale);
		int h = (int)(image.getHeight() * scale);
		drawImage(image, rect.X + (rect.Width - w) / 2, rect.Y + (rect.Height - h) / 2, w, h);
	}

	public void setAlpha(int alpha)
	{
		setAlpha(alpha / 255.f);
	}

	public void setAlpha(float alpha)
	{
		m_g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0.f, Math.min(1.f, alpha))));
	}

	public void setColor(float r, float g, float b, float a)
	{
		m_g.setColor(new Color(r, g, b, a));
	}

	public void setPenWidth(int width)
	{
		m_g.setStroke(new BasicStroke(width));
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		m_g.drawLine(x1, y1, x2, y2);
	}

	// Frame facts

	public int frameTime()
	{
		return m_frameTime;
	}

	/**
	 * The screen's width times the last frame's length in seconds.
	 */
	public float widthTime()
	{
		return m_width * m_frameTime / 1000.f;
	}

	public long currentMilliSecond()
	{
		return System.currentTimeMillis();
	}

	public int screenHeight()
	{
		return m_height;
	}

	// Pointer

	public int inputPositions()
	{
		return m_down ? 1 : 0;
	}

	public int inputPositionX(int pointer)
	{
		return m_x;
	}

	public int inputPositionY(int pointer)
	{
		return m_y;
	}

	// Settings, kept in a properties file: the "settings" system property names it.

	public void saveSetting(String key, String value)
	{
		m_settings.setProperty(key, value);
		try (FileOutputStream out = new FileOutputStream(m_settingsFile))
		{
			m_settings.store(out, null);
		}
		catch (IOException e)
		{
			System.out.println("settings: not saved, " + e.getMessage());
		}
	}

	public void saveSetting(String key, int value)
	{
		saveSetting(key, String.valueOf(value));
	}

	public String loadSetting(String key, String value)
	{
		return m_settings.getProperty(key, value);
	}

	// The device and the services: a line each.

	public int loadSound(String name)
	{
		System.out.println("sound: load " + name);
		m_sounds.add(name);
		return m_sounds.size() - 1;
	}

	public void playSound(int id)
	{
		playSound(id, false);
	}

	public void playSound(int id, boolean loop)
	{
		System.out.println("sound: play " + m_sounds.get(id) + (loop ? " in a loop" : ""));
	}

	public void stopSound(int id)
	{
		System.out.println("sound: stop " + m_sounds.get(id));
	}

	public void vibrate(int ms)
	{
		System.out.println("vibrate: " + ms + " ms");
	}

	public void shareGame()
	{
		System.out.println("share: the game");
	}

	public void showAbout()
	{
		System.out.println("about: shown");
	}

	public void setTrackId(String id, String name)
	{
		System.out.println("track: id " + id + " for " + name);
	}

	public void setTrackScreen(int screen)
	{
		System.out.println("track: screen " + screen);
	}

	public void setAdId(String banner, String fullscreen)
	{
		System.out.println("ad: ids " + banner + ", " + fullscreen);
	}

	public void setBannerPos(int position)
	{
		System.out.println("ad: banner at " + position);
	}

	public void setAdBannerVisibility(boolean visible)
	{
		System.out.println("ad: banner " + (visible ? "shown" : "hidden"));
	}

	/**
	 * Shows no ad, and hands the page back at once, as a closed ad does.
	 */
	public void showFullscreenAd(int page)
	{
		System.out.println("ad: fullscreen, none shown");
		m_app.fullscreenAdFinish(page);
	}

	public void runAsProVersion(boolean pro)
	{
		m_pro = pro;
	}

	public boolean isPayable()
	{
		return !m_pro;
	}

	public boolean isPayed()
	{
		return false;
	}

	public void pay()
	{
		System.out.println("billing: pay refused, the game stays unpaid");
	}

	public void setPublicKey(String key)
	{
		m_publicKey = key;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * 0 is portrait, 480 x 800; any other is landscape.
	 */
	public void setScreenOrientation(int orientation)
	{
		m_width = orientation == 0 ? 480 : 800;
		m_height = orientation == 0 ? 800 : 480;
	}

	public void setFullscreen(boolean fullscreen)
	{
		m_fullscreen = fullscreen;
	}
}
