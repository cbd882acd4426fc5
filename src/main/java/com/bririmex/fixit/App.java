/*
 * Runs the app's menus and screens around a game object: setup loads images and sounds, setPage
 * lays out the buttons of one page, draw2D draws the current page each frame, and input and
 * keyInput turn pointer and key events into page changes. m_page chooses both the drawing routine
 * and the branch of click, so each page's button ids only mean something together with it. While
 * the pointer is down, input tracks m_downPos and m_currentPos. A release that ends neither a drag
 * nor a swipe calls click, which on the levels page also reads the m_currentLevel that
 * drawLevelItem picked during the last frame. The levels page adds vertical drag scrolling with a
 * fling and horizontal swipes across three level pages, and m_game handles play.
 */
package com.bririmex.fixit;

import com.bririmex.a.f;
import com.bririmex.a.l;
import com.bririmex.a.o;
import com.bririmex.a.u;
import com.bririmex.a.z;

public class App extends f
{
	// Objects and variables
	int m_width = 0;
	int m_height = 0;
	// Current page
	public final int PAGE_MAIN 				= 0;
	public final int PAGE_HELP				= 1;
	public final int PAGE_LEVELS			= 3;
	public final int PAGE_GAME				= 4;
	public final int PAGE_GAME_EXIT 		= 5;
	public final int PAGE_GAME_OVER			= 6;
	public final int PAGE_GAME_FINISH		= 7;
	public final int PAGE_GAME_ANIMATION	= 8;
	public final int PAGE_GAME_HINT			= 12;

	int m_page 				= PAGE_MAIN;
	/**
	 * While true, input ignores held pointer positions. setup, setPage and every pointer release
	 * set it back to false.
	 */
	boolean m_pageChanged 	= false;
	// Button ids
	final int BUTTON_PLAY		= 0;
	final int BUTTON_HELP		= 1;
	final int BUTTON_EXIT 		= 3;
	final int BUTTON_SHARE 		= 4;
	final int BUTTON_SETTINGS 	= 6;
	final int BUTTON_SOUND 		= 8;
	final int BUTTON_VIBRATION 	= 7;
	final int BUTTON_LOGO		= 9;
	final int BUTTON_UNLOCK	= 10;
	final int BUTTON_ABOUT = 11;

	final int BUTTON_OK 		= 0;
	final int BUTTON_CANCEL		= 1;
	// Help page buttons
	final int BUTTON_BACK		= 0;
	final int BUTTON_CONTINUE	= 1;
	final int BUTTON_RESET		= 2;
	final int BUTTON_NEXT		= 3;
	final int BUTTON_PREV		= 4;
	// Score page buttons
	final int BUTTON_LEVEL_TOP_IMG  	= 8;
	// Licence page butons
	final int BUTTON_LIC_BILLING= 1;
	final int BUTTON_LIC_SERIAL = 2;
	final int BUTTON_INPUTMODE = 3;

	// Count of buttons
	final int BUTTON_COUNT 		= 12;
	z[] m_buttonPositions = new z[BUTTON_COUNT];
	// Active buttons
	boolean[] m_activeButtons 	= new boolean[BUTTON_COUNT];
	boolean[] m_visibleButtons 	= new boolean[BUTTON_COUNT];
	// Images
	o m_share;
	o m_logo;
	o m_home;
	o m_background;
	o m_gameFinishImg;
	o m_gameOverImg;
	o m_gameLeaveImg;
	o m_moreGamesTextImg;
	o m_playTextImg;
	o m_exitTextImg;
	o m_helpTextImg;
	o m_vibrationOnImg;
	o m_vibrationOffImg;
	o m_soundOnImg;
	o m_soundOffImg;
	o m_settingsImg;
	o m_hideImg;
	o m_okImg;
	o m_cancelImg;
	o m_replayImg;
	o m_leaveGameImg;
	o m_continueImg;
	o m_backImg;
	o m_stopImg;
	o m_hintImg;
	o m_levelOn;
	o m_levelOff;
	o m_locked;
	o m_next;
	o m_prev;
	o m_topBanner;
	o m_bottomBanner;

	// Selected level
	int m_currentLevel;

	/**
	 * -1 in x marks "no pointer": m_downPos.x == -1 means the next pressed frame is the first of a
	 * new press, and m_currentPos.x == -1 on release means no click.
	 */
	u m_currentPos 	= new u(-1, -1);
	u m_downPos 	= new u(-1, -1);
	// Pro version
	int[] m_serial = new int[5];
	// Key click
	u m_keyClick 		= new u(-1, -1);

	// Size for a small button
	int m_smallButtonSize = 0;
	// Level
	int m_levelOffset = 0;
	int m_maxLevelOffset = 0;
	int m_levelSize = 0;
	float m_levelNumberScale = 1.f;
	int m_levelSpace = 0;
	int m_levelVerticalSpace = 0;
	/**
	 * Set from m_game.nextLevel on entering the levels page; that cell blinks, and -1 hides the
	 * continue button.
	 */
	int m_nextLevel = -1;
	
	z m_backgroundRect = new z(0, 0, 0, 0);
	
	/**
	 * Kept in 0..2 by setLevelPage and used to index m_levelPageImgs and to query m_game.
	 */
	int m_levelPage = 0;
	// Show settings
	boolean m_showSettings = false;
	// Sound and vibration
	boolean m_vibration = true;
	boolean m_sound = true;
	// Update offset
	boolean m_updateOffset = false;
	boolean m_updateOffsetX = false;
	float m_scrollOffsetX = 0.f;
	/**
	 * m_mouseSpinStart and m_mouseDirChangedTime mark the start of the latest window of up to 300
	 * ms of a drag. On release, the fling speed is measured from them.
	 */
	int m_mouseSpinStart = 0;
	/**
	 * Remaining fling; drawLevels decays it toward 0 and moves m_levelOffset by a step derived
	 * from it each frame.
	 */
	float m_scrollAnimation = 0.f;
	long m_mouseDirChangedTime = 0;
	
	/**
	 * Length of the fade-in after a page switch, counted by adding frameTime to m_swipeTime;
	 * m_swipeTime 0 means no swipe or fade is running.
	 */
	final int SWIPE_TIME = 300;
	int m_swipeTime = 0;

	// Number images
	o[] m_number = new o[10];

	z m_topBannerRect = new z(0, 0, 0, 0);

	z m_bottomBannerRect = new z(0, 0, 0, 0);
	// Image for the level page
	o[] m_levelPageImgs = new o[3];
	// About image
	o m_about;

	int m_finishSound = -1;
	int m_gameSound = -1;
	int m_gameOverSound = -1;
	
	/**
	 * Stays null until setup, and sizeChanged does nothing while it is null.
	 */
	a m_game = null;
	/**
	* Register
	*
	* @return the app instance
	*/
	@Override
	public f register()
	{
		return new App();
	}
	/**
	* Configure the framework
	* You can apply application specific configurations here.
	*/
	@Override
	public void configure()
	{
		l.core.setName("ASFixIt");
		l.core.setScreenOrientation(0);
		l.core.setFullscreen(true);
		l.core.setBannerPos(0);
		l.core.runAsProVersion(false);
		l.core.setPublicKey("YOUR_LICENSE_PUBLIC_KEY");
		l.core.setAdId("YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2");
		l.core.setTrackId("YOUR_TRACKING_ID", "FixIt");
	}

	/**
	* Setup function is ready to initialize your resources after the core is ready.
	*/
	@Override
	public void setup()
	{
		// Garbage collect first
		System.gc();
		// Load the image layer
		l.core.loadImageLayer("images");

		// m_game must exist before sizeChanged will lay anything out. On first setup m_width and
		// m_height are still 0 here, so the setPage call below gives zero-sized positions until
		// sizeChanged runs setPage again with real dimensions.
		m_game = new a(this);
		// Loads the saved sound and vibration choices before any sound can be played.
		resume();
		// Create button rects.
		for (int i = 0; i < BUTTON_COUNT; i++)
			m_buttonPositions[i] = new z(0, 0, 0, 0);
		// Clear the serial
		for (int i = 0; i < m_serial.length; i++)
			m_serial[i] = 0;
		// Set the first page
		setPage(PAGE_MAIN);
		// Load the sound
		m_finishSound = l.core.loadSound("win");
		m_gameSound = l.core.loadSound("loop");
		m_gameOverSound = l.core.loadSound("lose");
		// Load the images
		m_share = l.core.loadImage("share");
		m_home = l.core.loadImage("home");
		m_background = l.core.loadImage("menubackground");
		m_logo = l.core.loadImage("logo");
		m_gameFinishImg = l.core.loadImage("finishtext");
		m_gameOverImg = l.core.loadImage("gameover");
		m_gameLeaveImg = l.core.loadImage("leavegame");
		m_stopImg = l.core.loadImage("stop_button");
		m_moreGamesTextImg = l.core.loadImage("more_games");
		m_playTextImg = l.core.loadImage("play");
		m_exitTextImg = l.core.loadImage("leave");
		m_settingsImg = l.core.loadImage("settings");
		m_hideImg = l.core.loadImage("hide");
		m_vibrationOnImg = l.core.loadImage("vibration_on");
		m_vibrationOffImg = l.core.loadImage("vibration_off");
		m_soundOnImg = l.core.loadImage("sound_on");
		m_soundOffImg = l.core.loadImage("sound_off");
		m_okImg = l.core.loadImage("ok");
		m_cancelImg = l.core.loadImage("cancel");
		// Same image name as m_exitTextImg, and m_continueImg below reuses the image of the play
		// button.
		m_leaveGameImg = l.core.loadImage("leave");
		m_replayImg = l.core.loadImage("replay");
		m_continueImg = l.core.loadImage("play");
		m_backImg = l.core.loadImage("back");
		m_levelOn = l.core.loadImage("level_on");
		m_levelOff = l.core.loadImage("level_off");
		// Load numbers
		m_number[0] = l.core.loadImage("n0");
		m_number[1] = l.core.loadImage("n1");
		m_number[2] = l.core.loadImage("n2");
		m_number[3] = l.core.loadImage("n3");
		m_number[4] = l.core.loadImage("n4");
		m_number[5] = l.core.loadImage("n5");
		m_number[6] = l.core.loadImage("n6");
		m_number[7] = l.core.loadImage("n7");
		m_number[8] = l.core.loadImage("n8");
		m_number[9] = l.core.loadImage("n9");
		m_locked = l.core.loadImage("locked");
		m_next = l.core.loadImage("next");
		m_prev = l.core.loadImage("prev");
		// Indexed by m_levelPage, one image per level page.
		m_levelPageImgs[0] = l.core.loadImage("beginner");
		m_levelPageImgs[1] = l.core.loadImage("intermediate");
		m_levelPageImgs[2] = l.core.loadImage("advanced");
        m_topBanner = l.core.loadImage("top_banner");    
        m_bottomBanner = l.core.loadImage("bottom_banner");
        m_hintImg = l.core.loadImage("hint");
        m_swipeTime = 0;
        m_about = l.core.loadImage("about");
		m_pageChanged = false;
	}
	
	/**
	* sizeChanged is called from the core after a screen rotation or resize.
	*/
	@Override
	public void sizeChanged(int w, int h)
	{
		// Only after setup created the game.
		if (m_game != null)
		{
			// Example at 600x1000: m_smallButtonSize 100, m_levelSize 150, m_levelSpace
			// (600-450)/4 = 37. With 30 levels that is 10 rows. visibleCount is floor(800/168.5) =
			// 4, m_levelVerticalSpace (800-600)/5 = 40 and m_maxLevelOffset -(6*190) = -1140.
			m_width = w;
			m_height = h;
			m_smallButtonSize = m_width / 6;
			// Create button positions
			setPage(m_page);
			// Level
			m_levelSize = m_width / 4;
			m_levelSpace = (m_width - m_levelSize * 3) / 4;
			int count = m_game.levelCount(m_levelPage) / 3;
			if (m_game.levelCount(m_levelPage) % 3 > 0 )
				count++;

			// The float divisor makes this a float division before the floor; half of m_levelSpace
			// is allowed between rows when counting how many fit.
			int visibleCount = (int)Math.floor((m_height - m_smallButtonSize * 2) / (m_levelSize + m_levelSpace / 2.f));
			m_levelVerticalSpace = (m_height - m_smallButtonSize * 2 - m_levelSize * visibleCount) / (visibleCount + 1);
			m_maxLevelOffset = -((count - visibleCount) * (m_levelSize + m_levelVerticalSpace));
			// When every row fits, the list cannot scroll, so the lower bound is 0.
			if (m_maxLevelOffset > 0)
				m_maxLevelOffset = 0;
			
			m_backgroundRect = new z(-5, -5, m_width + 10, m_height + 10);
			// Scales digits so three widths of the "3" image fill one cell; a 50-pixel-wide digit
			// in a 150-pixel cell gives scale 1.
			m_levelNumberScale = (m_levelSize / (m_number[3].getWidth() * 3.f));

            // Banners extend a tenth of a small button past the button bands: at size 100, the top
            // band is drawn from y -5 with height 115 and the bottom from y 890 with height 115, 5
            // pixels over each screen edge.
            int bannerSize = (int)(m_smallButtonSize * 0.1);
            m_topBannerRect = new z(-5, -5, m_width + 10, m_smallButtonSize + 5 + bannerSize);
            m_bottomBannerRect = new z(-5, m_height - m_smallButtonSize - bannerSize, m_width + 10, bannerSize+ (m_smallButtonSize + 5));

			m_game.sizeChanged(w, h);
			// No button stays highlighted after the layout changes.
			m_currentButton = -1;
		}
	}
	
	/**
	 * Wraps the page index around (-1 becomes 2, 3 becomes 0), recomputes the row layout and
	 * scroll bound for that page's level count as sizeChanged does, and saves the index as setting
	 * "page".
	 */
	void setLevelPage(boolean init)
	{
		if (m_levelPage < 0)
			m_levelPage = 2;
		else if (m_levelPage > 2)
			m_levelPage = 0;
		
		// Level
		m_levelSize = m_smallButtonSize;
		m_levelSpace = 0;
		m_levelSize = m_width / 4;
		m_levelSpace = (m_width - m_levelSize * 3) / 4;

		int count = m_game.levelCount(m_levelPage) / 3;
		if (m_game.levelCount(m_levelPage) % 3 > 0 )
			count++;

		int visibleCount = (int)Math.floor((m_height - m_smallButtonSize * 2) / (m_levelSize + m_levelSpace / 2.f));
		m_levelVerticalSpace = (m_height - m_smallButtonSize * 2 - m_levelSize * visibleCount) / (visibleCount + 1);
		m_maxLevelOffset = -((count - visibleCount) * (m_levelSize + m_levelVerticalSpace));
		if (m_maxLevelOffset > 0)
			m_maxLevelOffset = 0;
		
		l.core.saveSetting("page", m_levelPage);
	}

	public int buttonSize()
	{
		return m_smallButtonSize;
	}
	
	/**
	* Draw the scene update here
	*/
	@Override
	public void draw2D()
	{
		// Draw background
		l.core.setPenWidth(1);
		// Drawn first so the page content covers it; its box reaches 5 pixels past every screen
		// edge.
		l.core.drawImage(m_background, m_backgroundRect.X, m_backgroundRect.Y, m_backgroundRect.Width, m_backgroundRect.Height);
		// Draw page specific content
		switch(m_page)
		{	
			case PAGE_HELP : 	drawHelp(); break;
			case PAGE_LEVELS : drawLevels(); break;
			case PAGE_GAME : drawGame(); break;
			case PAGE_GAME_EXIT : drawGameExit(); break;
			case PAGE_GAME_OVER : drawGameOver(); break;
			case PAGE_GAME_FINISH : drawGameFinish(); break;
			case PAGE_GAME_ANIMATION : drawGameAnimation(); break;
			case PAGE_GAME_HINT : drawGameHint();break;
			default: drawMain();
		}
	}

	/**
	 * Slot of the button under the held pointer, or -1. drawCenterImage draws that slot dimmed,
	 * and click dispatches on it.
	 */
	int m_currentButton = 0;
	/**
	* Implement the input
	*/
	@Override
	public void input()
	{
		// On the game page m_game.input gets the event first; when it returns true, App does no
		// pointer handling for this frame.
		if (m_page == PAGE_GAME && m_game.input())
			return;

		// A drag must move more than 70% of a small button (70 pixels at size 100) before it
		// counts as a scroll or swipe.
		int swipeSize = (int)(m_smallButtonSize * 0.7);
		// A positive count means the pointer is held; the else branch handles the release.
		if (l.core.inputPositions() > 0)
		{
			if (!m_pageChanged)
			{
				// First pressed frame of a press. A press that starts inside the top banner height
				// or the bottom banner band sets m_bannerClicked, which later blocks vertical
				// scrolling and level selection.
				if (m_downPos.x == -1)
				{
					 m_downPos.x = l.core.inputPositionX(0);
					 m_downPos.y = l.core.inputPositionY(0);
					 if (m_downPos.y < m_topBannerRect.Height || m_downPos.y > m_height - m_bottomBannerRect.Height)
					 	m_bannerClicked = true;
				}

                // Cleared each frame so that only the button under the present position counts,
                // and dragging off a button cancels it.
                m_currentButton = -1;

				// Clear all input events
                for (int i = 0; i < BUTTON_COUNT; i++)
                    m_activeButtons[i] = false;
                    
                m_currentPos.x = l.core.inputPositionX(0);
                m_currentPos.y = l.core.inputPositionY(0);
                if (m_page == PAGE_LEVELS)
                {
	                // Vertical movement is tested first, and neither mode starts while the other
	                // is running. A vertical drag only starts outside the banners, while a
	                // horizontal swipe can start anywhere.
	                if (Math.abs(m_downPos.y - m_currentPos.y) > swipeSize && !m_updateOffset && !m_updateOffsetX)
	                {
	                	if (!m_bannerClicked)
	               	 	{
	               	 		m_updateOffset = true;
	               			// Clearing the selection means the release after a drag opens no
	               			// level.
	               			m_currentLevel = -1;
	                		// Resetting the down position makes the offset below add up only
	                		// movement made after the threshold.
	                		m_downPos.x = m_currentPos.x;
	                		m_downPos.y = m_currentPos.y;
	                		m_mouseSpinStart = m_currentPos.y;
	                		m_mouseDirChangedTime = System.currentTimeMillis();
	                	}
	                }
	                else if (Math.abs(m_downPos.x - m_currentPos.x) > swipeSize && !m_updateOffset && !m_updateOffsetX)
	                {
	                	m_scrollOffsetX = 0.f;
	                	m_downPos.x = m_currentPos.x;
	                	m_downPos.y = m_currentPos.y;
	                	m_updateOffsetX = true;
	                	m_swipeTime = 0;
	                }
	                
	                if (m_updateOffset)
	                {
	            		// Adds the movement since the last frame, then clamps to
	            		// m_maxLevelOffset..0.
	            		m_levelOffset += (m_currentPos.y -  m_downPos.y);
	            		m_downPos.y = m_currentPos.y;

		                if (m_levelOffset > 0)
	    	            	m_levelOffset = 0;
	        	        else if (m_levelOffset < m_maxLevelOffset)
	            	    	m_levelOffset = m_maxLevelOffset;

	            		// Restarts the speed window every 300 ms, so the fling reflects the latest
	            		// part of the drag rather than its whole length.
	            		if (System.currentTimeMillis() - m_mouseDirChangedTime > 300)
	            		{
	            			m_mouseSpinStart = m_currentPos.y;
	            			m_mouseDirChangedTime = System.currentTimeMillis();
	            		}
	                    // A drag skips the button hit test, so no button lights up while
	                    // scrolling.
	                    return;
	                }
	                else if (m_updateOffsetX)
	                {
	                	// Unlike the vertical drag this is absolute, measured from the point where
	                	// the swipe began; drawLevelItem adds it to each cell's x.
	                	m_scrollOffsetX = (m_currentPos.x - m_downPos.x);
	                	return;
	                }
                }
                
                // The first visible slot whose area holds the pointer wins; hidden slots are never
                // hit.
                for (int i = 0; i < BUTTON_COUNT; i++)
                {
                    // test if the mouse position is over a button.
                    if (m_visibleButtons[i] && m_buttonPositions[i].Contains(m_currentPos.x, m_currentPos.y))
                    {
                        m_currentButton = i;
                        m_activeButtons[i] = true;
                        break;
                    }
                }
			}
		}
		else
		{
			// A swipe released beyond the threshold keeps m_updateOffsetX set, so drawLevels
			// slides on to the next page; m_swipeTime 1 arms the fade-in, and x -1 stops a click.
			if (l.abs(m_scrollOffsetX) >= swipeSize)
			{
				m_swipeTime = 1;
				m_currentPos.x = -1;
			}
			else
			{
				// A short swipe is cancelled, and if one had started the release is not treated as
				// a click either.
				if (m_updateOffsetX)
					m_currentPos.x = -1;
				
				m_updateOffsetX = false;
				m_scrollOffsetX = 0.f;
			}
			
			if (m_updateOffset)
			{
				// Milliseconds since the speed window began, at least 1 to avoid dividing by zero.
				// Example at height 1000 with 200 pixels moved in 100 ms: 1.5/100*1000*200 + 1 =
				// 3001. With no movement the value is 1, which drawLevels turns into a zero step
				// and clears.
				float speedFactor = (System.currentTimeMillis() - m_mouseDirChangedTime);
				if (speedFactor < 1)
					speedFactor = 1;
				m_scrollAnimation = (1.5f / speedFactor * m_height) * (m_currentPos.y -  m_mouseSpinStart);
				m_scrollAnimation += 1.f;
			}
			else if (m_currentPos.x != -1)
			{
				// mousedown and mouse up
				click();
				// Clear all input events
	            for (int i = 0; i < BUTTON_COUNT; i++)
	                m_activeButtons[i] = false;
	            
			}
			
			// Everything is reset on release, so the next press starts fresh as a first frame.
			m_currentPos.x = -1;
			m_currentPos.y = -1;
			m_downPos.x = -1;
			m_downPos.y = -1;
			m_updateOffset = false;
			m_pageChanged = false;
			m_currentButton = -1;
			m_bannerClicked = false;
		}
	}
	
	/**
	 * Finds the first level m_game does not report finished, or uses levelCount if all are
	 * finished, and scrolls so that level's row is the second one shown. Level 10 is row 3, giving
	 * -(2*190) = -380 at the sizes above; levels 0..2 give +190, which is clamped to 0.
	 */
	private void setStartOffset()
    {
    	int position = m_game.levelCount(m_levelPage);
    	for (int i = 0; i < m_game.levelCount(m_levelPage); i++)
    	{
    		if (!m_game.isLevelFinish(m_levelPage, i))
    		{
    			position = i;
    			break;
    		}
    	}

		m_levelOffset = -((position / 3 - 1) * (m_levelSize + m_levelVerticalSpace));
        // Check boundaries
        if (m_levelOffset > 0)
        	m_levelOffset = 0;
        else if (m_levelOffset < m_maxLevelOffset)
        	m_levelOffset = m_maxLevelOffset;
    }
	/**
	* Handles a click on the current button of the current page.
	*/
	private void click()
	{
		// PAGE_MAIN and any unlisted page share the main-menu buttons.
		switch(m_page)
		{
			case PAGE_MAIN:
			default:
			{
				switch (m_currentButton)
				{
					case BUTTON_PLAY:
					{
						setStartOffset();
						setPage(PAGE_LEVELS);
					}
					break;

					case BUTTON_HELP : setPage(PAGE_HELP); break;

					case BUTTON_EXIT:
					{
						l.core.exit();
					}
					break;
					
					case BUTTON_SHARE:
					{
						l.core.shareGame();
					}
					break;
					
					case BUTTON_SETTINGS:
					{
						// Toggling and calling setPage(PAGE_MAIN) swaps which bottom buttons are
						// visible; setPage resets m_showSettings only when arriving from another
						// page, so the toggle survives.
						m_showSettings = m_showSettings ? false:true;
						setPage(PAGE_MAIN);
					}
					break;
					
					case BUTTON_VIBRATION:
					{
						if (m_showSettings)
						{
							// The setting is stored as "on"/"off", and vibrate runs once after
							// enabling because it checks the new m_vibration.
							m_vibration = m_vibration ? false:true;
							if (m_vibration)
							{
								l.core.saveSetting("vibration", "on");
								vibrate();
							}
							else
								l.core.saveSetting("vibration", "off");
						}
					}
					break;

					case BUTTON_SOUND:
					{
						if (m_showSettings)
						{
							// updateSoundSettings saves the choice. When sound was just turned on,
							// stopSound(1) stops the game sound and plays the finish sound, since
							// stopSound acts only while m_sound is true.
							m_sound = m_sound ? false:true;
							updateSoundSettings();
							if (m_sound)
								stopSound(1);
						}
					}
					break;
					
					case BUTTON_UNLOCK:
					{
						// pay is offered only when paying is possible and has not happened yet.
						if (l.core.isPayable() && !l.core.isPayed())
							l.core.pay();
					}
					break;
					
					case BUTTON_ABOUT:
					{
						l.core.showAbout();
					}
					break;
				}
			}
			break;
			
			case PAGE_HELP:
			{
				switch(m_currentButton)
				{
					case BUTTON_BACK:
					{
						setPage(PAGE_MAIN);
					}
					break;
				}
			}
			break;
						
			case PAGE_LEVELS:
			{
				switch (m_currentButton)
				{
					case BUTTON_BACK:
					{
						setPage(PAGE_MAIN);
					}
					break;
					
					case BUTTON_NEXT:
					{
						// Starts the automatic slide with offset -1 so drawLevels grows it
						// leftward toward the next page; BUTTON_PREV uses +1 for the previous
						// page.
						m_swipeTime = 1;
						m_scrollOffsetX = -1.f;
						m_updateOffsetX = true;
					}
					break;
					
					case BUTTON_PREV:
					{
						m_swipeTime = 1;
						m_scrollOffsetX = 1.f;
						m_updateOffsetX = true;
					}
					break;
					
					case BUTTON_CONTINUE:
					{
						// -1 makes startGame pick m_game.nextLevel for this page.
						m_currentLevel = -1; 
						startGame();
					}
					break;
				}

				// drawLevelItem sets m_currentLevel to the cell under the pointer. Presses that
				// began on a banner are ignored, because cells scroll underneath the banners.
				if (m_currentLevel != -1 && !m_bannerClicked)
					startGame();
			}
			break;
										
			case PAGE_GAME:
			{
				switch(m_currentButton)
				{
					case BUTTON_BACK:
					{
						// The target page goes through the ad call and comes back in
						// fullscreenAdFinish, which calls setPage with it.
						l.core.showFullscreenAd(PAGE_LEVELS);
					}
					break;
					
					case BUTTON_RESET:
					{
						// On the game page this slot is the button drawn with m_hintImg, so it
						// opens the hint page instead of resetting.
						setPage(PAGE_GAME_HINT);
					}
					break;
				}
			}
			break;
				
			case PAGE_GAME_EXIT:
			{
				switch(m_currentButton)
				{
					case BUTTON_OK:
					{
						l.core.showFullscreenAd(PAGE_LEVELS);
					}
					break;
					
					case BUTTON_CANCEL:
					{
						setPage(PAGE_GAME);
					}
					break;
					
					case BUTTON_RESET:
					{
						// The page is set back to PAGE_GAME before m_game.reset runs.
						setPage(PAGE_GAME);
						m_game.reset();
					}
					break;
				}
			}
			break;

			case PAGE_GAME_OVER:
			{
				switch(m_currentButton)
				{
					case BUTTON_OK:
					{
						setPage(PAGE_LEVELS);
					}
					break;
					
					case BUTTON_RESET:
					{
						m_game.stop();
					}
					break;
				}
			}
			break;
			
			case PAGE_GAME_FINISH:
			{
				switch(m_currentButton)
				{
					case BUTTON_BACK:
					{
						setPage(PAGE_LEVELS);
					}
					break;
					
					case BUTTON_CONTINUE:
					{
						// Moves to the following level; startGame sends the player back to the
						// levels page if that level is past the last one it allows.
						m_currentLevel++;
						startGame();
					}
					break;
					
					case BUTTON_RESET:
					{
						m_game.reset();
					}
					break;
				}
			}
			break;
			
			case PAGE_GAME_ANIMATION:
			{
				switch(m_currentButton)
				{
					case BUTTON_BACK:
					{
						m_game.stop();
					}
					break;
				}
			}
			break;
			
			case PAGE_GAME_HINT:
			{
				if (m_currentButton == BUTTON_BACK)
					setPage(PAGE_GAME);
			}
			break;
		}
	}

	/**
	* Called when a full screen ad was closed.
	* @param page The page to show
	*/
	@Override
	public void fullscreenAdFinish(int page)
	{
		// Receives the page handed to showFullscreenAd, for example PAGE_LEVELS after leaving a
		// game.
		setPage(page);
	}
	
	/**
	 * Set when a press began inside a banner band and cleared on release.
	 */
	boolean m_bannerClicked = false;
	/**
	* Switches to the given page and lays out its buttons.
	*/
	public void setPage(int page)
	{
		// Settings close only when the main page is entered from another page, not when it is laid
		// out again.
		if (page == PAGE_MAIN && m_page != PAGE_MAIN)
			m_showSettings = false;
		
		m_page = page;
		m_pageChanged = false;
		// Clear all visible button
		for (int i = 0; i < BUTTON_COUNT; i++)
			m_visibleButtons[i] = false;

		// Example at 600x1000 with small buttons of 100: buttonsSpace 400, buttonHeight 125, space
		// (600-500)/6 = 16 and buttonsStartPos 100.
		int buttonsSpace = m_width - (m_smallButtonSize * 2);
		int buttonHeight = m_height / 8;
		int space = ((int)(m_height * 0.6) - buttonHeight * 4) / 6;
		int buttonsStartPos = (m_width - buttonsSpace) / 2;

		switch(m_page)
		{			
			case PAGE_MAIN: 
			default:
			{
				l.core.setTrackScreen(1);				
				m_pageChanged = false;
				// With the numbers above, 1000 - 141*2.5 - 100 = 547.5, so the logo fills y 0..547
				// and the play button sits at y 547 with height 250.
				int spacerHeight = (int)(m_height - (space + buttonHeight) * 2.5 - m_smallButtonSize);
				// Add logo button, but make the area bigger.
				m_buttonPositions[BUTTON_LOGO] = new z(0, 0, m_width, spacerHeight);
				m_buttonPositions[BUTTON_PLAY] = new z(buttonsStartPos, spacerHeight + 0, buttonsSpace, buttonHeight * 2);
				m_visibleButtons[BUTTON_PLAY] = true;
				
				m_buttonPositions[BUTTON_SHARE] = new z((m_width / 2) - m_smallButtonSize / 2, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_buttonPositions[BUTTON_SETTINGS] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_buttonPositions[BUTTON_EXIT] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				// Five bottom buttons when payable: spacing (600-500)/4 = 25 puts sound,
				// vibration, about and unlock at x 125, 250, 375 and 500. Otherwise there are
				// four, spacing 66.67 gives x 166, 333 and 500, and the unlock slot is laid out
				// but hidden.
				float buttonSpace = (m_width - m_smallButtonSize * 5) / 4.f;
				if (!l.core.isPayable())
					buttonSpace = (m_width - m_smallButtonSize * 4) / 3.f;
				float buttonX = m_smallButtonSize + buttonSpace;
				m_buttonPositions[BUTTON_SOUND] = new z((int)buttonX, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				buttonX += (m_smallButtonSize + buttonSpace);
				m_buttonPositions[BUTTON_VIBRATION] = new z((int)buttonX, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				buttonX += (m_smallButtonSize + buttonSpace);
				m_buttonPositions[BUTTON_ABOUT] = new z((int)buttonX, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				buttonX += (m_smallButtonSize + buttonSpace);
				m_buttonPositions[BUTTON_UNLOCK] = new z((int)buttonX, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				
				// The settings toggle swaps exit and share for sound, about, vibration and unlock,
				// and the settings slot stays visible in both states.
				m_visibleButtons[BUTTON_EXIT] = !m_showSettings;
				m_visibleButtons[BUTTON_SHARE] = !m_showSettings;
				m_visibleButtons[BUTTON_SOUND] = m_showSettings;
				m_visibleButtons[BUTTON_ABOUT] = m_showSettings;
				m_visibleButtons[BUTTON_VIBRATION] = m_showSettings;
				m_visibleButtons[BUTTON_UNLOCK] = m_showSettings && l.core.isPayable();
				m_visibleButtons[BUTTON_SETTINGS] = true;
			}
			break;

			case PAGE_HELP:
			{
				l.core.setTrackScreen(6);
				m_buttonPositions[BUTTON_BACK] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_BACK] = true;
			}
			break;
						
			case PAGE_LEVELS:
			{
				l.core.setTrackScreen(10);
				m_buttonPositions[BUTTON_BACK] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_BACK] = true;
				
				// The continue button exists only when m_game reports a next level for this page.
				m_nextLevel = m_game.nextLevel(m_levelPage);
				if (m_nextLevel != -1)
				{
					m_buttonPositions[BUTTON_CONTINUE] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
					m_visibleButtons[BUTTON_CONTINUE] = true;
				}
							
				int buttonSizeT =(int)(m_smallButtonSize * 0.1);
				// Area between the prev and next buttons with a 10% margin. It stays hidden so it
				// is never hit-tested, but drawLevels still draws the page title in it.
				m_buttonPositions[BUTTON_LEVEL_TOP_IMG] = new z(m_smallButtonSize, buttonSizeT, m_width - m_smallButtonSize * 2, m_smallButtonSize - buttonSizeT * 2);
				m_visibleButtons[BUTTON_LEVEL_TOP_IMG] = false;
				
				m_buttonPositions[BUTTON_NEXT] = new z(m_width - m_smallButtonSize, 0, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_NEXT] = true;

				m_buttonPositions[BUTTON_PREV] = new z(0, 0, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_PREV] = true;	
				break;
			}
			
			case PAGE_GAME:
			{
				// Tracking screen 7, 8 or 9 depending on the level page; any page other than 1 or
				// 2 reports 7.
				switch (m_levelPage)
				{						
					case 1:
						l.core.setTrackScreen(8);
						break;
					case 2:
						l.core.setTrackScreen(9);
						break;
					default:
						l.core.setTrackScreen(7);
				}
				
				m_buttonPositions[BUTTON_RESET] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_RESET] = true;
				
				
				m_buttonPositions[BUTTON_BACK] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_BACK] = true;
				
				// Slot 3 is shared with BUTTON_NEXT and placed right above the back button.
				m_buttonPositions[BUTTON_INPUTMODE] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize * 2, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_INPUTMODE] = true;
			}
			break;
			
			case PAGE_GAME_EXIT:
			{
				l.core.setTrackScreen(2);
				
				m_buttonPositions[BUTTON_OK] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_OK] = true;

				m_buttonPositions[BUTTON_CANCEL] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_CANCEL] = true;

				m_buttonPositions[BUTTON_RESET] = new z((m_width/2) - m_smallButtonSize / 2, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_RESET] = true;
			}
			break;
			
			case PAGE_GAME_OVER:
			{
				l.core.setTrackScreen(5);
				
				m_buttonPositions[BUTTON_RESET] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_RESET] = true;

				m_buttonPositions[BUTTON_OK] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_OK] = true;
			}
			break;
			
			case PAGE_GAME_FINISH:
			{
				l.core.setTrackScreen(3);
				
				m_buttonPositions[BUTTON_RESET] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_RESET] = true;

				// Continue appears only when a level is selected and at least one more level
				// follows it on this page.
				if (m_currentLevel != -1 && m_currentLevel + 1 < m_game.levelCount(m_levelPage))
				{
					m_buttonPositions[BUTTON_CONTINUE] = new z((m_width/2) - m_smallButtonSize / 2, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
					m_visibleButtons[BUTTON_CONTINUE] = true;
				}
								
				m_buttonPositions[BUTTON_BACK] = new z(m_width - m_smallButtonSize, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_BACK] = true;
			}
			break;
				
			case PAGE_GAME_ANIMATION:
			{
				m_buttonPositions[BUTTON_BACK] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_BACK] = true;
			}
			break;
			
			case PAGE_GAME_HINT:
			{
				m_buttonPositions[BUTTON_BACK] = new z(0, m_height - m_smallButtonSize, m_smallButtonSize, m_smallButtonSize);
				m_visibleButtons[BUTTON_BACK] = true;
			}
		}
		// The ad banner is hidden on the main and levels pages and shown on every other page.
		l.core.setAdBannerVisibility(!(m_page == PAGE_MAIN || m_page == PAGE_LEVELS));
	}

	/**
	* resume is called, after the core wakes up.
	*/
	@Override
	public void resume()
	{
		// Load saved settings.
		if (l.core.loadSetting("sound", "on").contains("on")){
			m_sound = true;
		}
		else
		{
			m_sound = false;
		}
		
		if (l.core.loadSetting("vibration", "on").contains("on"))
		{
			m_vibration = true;
		}
		else
		{
			m_vibration = false;
		}
	}

	/**
	* stop is called before the core goes to sleep, or shuts down.
	*/
	@Override
	public void stop()
	{
	}

	/**
	 * Fits the image into the slot's area, keeping its aspect ratio, by using the smaller of the
	 * two factors. A 200x50 image in a 100x100 slot uses 0.5 and is drawn 100x25, 37 pixels down.
	 */
	float drawCenterImage(o image, int button)
	{
		float fx = m_buttonPositions[button].Width / (float)image.getWidth();
		float fy = m_buttonPositions[button].Height / (float)image.getHeight();
		if (fx > fy)
			return drawCenterImage(image, button, fy);
		else
			return drawCenterImage(image, button, fx);
			
	}
	
	float drawCenterImage(o image, int button, float sizeFactor)
	{
		// The pressed button is drawn with alpha 150 and the alpha is put back to 255 afterwards.
		if (button == m_currentButton)
			l.core.setAlpha(150);
		
		int tw = (int)(image.getWidth() * sizeFactor);
		int th = (int)(image.getHeight() * sizeFactor);
		
		l.core.drawImage(image, m_buttonPositions[button].X + m_buttonPositions[button].Width / 2 - tw / 2, 
							m_buttonPositions[button].Y + m_buttonPositions[button].Height /  2 - th / 2,
							tw, th);
		
		if (button == m_currentButton)
			l.core.setAlpha(255);
	
		// Returns the factor used, so a caller can size other drawings to match.
		return sizeFactor;
	}
		
	void drawHelp()
	{
		drawCenterImage(m_backImg, BUTTON_BACK);
	}

	void drawMain()
	{
		drawCenterImage(m_playTextImg, BUTTON_PLAY);
		drawCenterImage(m_logo, BUTTON_LOGO);

		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		if (!m_showSettings)
		{		
			drawCenterImage(m_share, BUTTON_SHARE);
			drawCenterImage(m_settingsImg, BUTTON_SETTINGS);
			drawCenterImage(m_exitTextImg, BUTTON_EXIT);	
		}
		else
		{
			// With settings open, the settings slot shows the back image as a way to close them.
			drawCenterImage(m_backImg, BUTTON_SETTINGS);
			drawCenterImage(m_about, BUTTON_ABOUT);
			
			if (m_vibration)
				drawCenterImage(m_vibrationOnImg, BUTTON_VIBRATION);
			else
				drawCenterImage(m_vibrationOffImg, BUTTON_VIBRATION);

			if (m_sound)
				drawCenterImage(m_soundOnImg, BUTTON_SOUND);
			else
				drawCenterImage(m_soundOffImg, BUTTON_SOUND);

			if (l.core.isPayable())
				drawCenterImage(m_locked, BUTTON_UNLOCK);
		}
	}

	void drawGame()
	{
		// drawGameHint differs only in the second flag passed to m_game.draw and in showing just a
		// back button.
		m_game.draw(false, false);

		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		drawCenterImage(m_leaveGameImg, BUTTON_BACK);
		drawCenterImage(m_hintImg, BUTTON_RESET);
		m_game.drawNumber();
	}

	void drawGameExit()
	{
		m_game.draw(false, false);
		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		int spaceY = m_smallButtonSize / 2;
		// Centers the message in the area between a half-button margin at the top and the bottom
		// button band: at small button 100 that is x 50, y 50, 500 wide, 750 high.
		l.core.drawCenterImage(m_gameLeaveImg, new z(spaceY, spaceY, m_width - m_smallButtonSize, m_height - m_smallButtonSize * 2 - spaceY));
		
		drawCenterImage(m_okImg, BUTTON_OK);
		drawCenterImage(m_cancelImg, BUTTON_CANCEL);
		drawCenterImage(m_replayImg, BUTTON_RESET);
	}
	
	void drawGameHint()
	{
		m_game.draw(false, true);
		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		drawCenterImage(m_backImg, BUTTON_BACK);
	}
		
	void drawGameOver()
	{
		m_game.draw(false, false);
		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		int spaceY = m_smallButtonSize / 2;
		l.core.drawCenterImage(m_gameOverImg, new z(spaceY, spaceY, m_width - m_smallButtonSize, m_height - m_smallButtonSize * 2 - spaceY));

		// Here the reset slot shows the back image, and click routes it to m_game.stop.
		drawCenterImage(m_backImg, BUTTON_RESET);
		drawCenterImage(m_leaveGameImg, BUTTON_OK);
	}
	
	void drawGameAnimation()
	{
		m_game.draw(false, false);
		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		if (m_page == PAGE_GAME_ANIMATION)
			drawCenterImage(m_stopImg, BUTTON_BACK);

		m_game.drawNumber();
	}
	
	void drawGameFinish()
	{
		m_game.draw(false, false);
		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
		
		int spaceY = m_smallButtonSize / 2;
		l.core.drawCenterImage(m_gameFinishImg, new z(spaceY, spaceY, m_width - m_smallButtonSize, m_height - m_smallButtonSize * 2 - spaceY));
	
		drawCenterImage(m_replayImg, BUTTON_RESET);
		drawCenterImage(m_leaveGameImg, BUTTON_BACK);
		if (m_visibleButtons[BUTTON_CONTINUE])
			drawCenterImage(m_continueImg, BUTTON_CONTINUE);
	}
	
	void startGame()
	{
		// With no level chosen, the game continues at m_game's next level. Levels after that next
		// level are refused, and if nextLevel is -1 any index up to levelCount-1 is allowed.
		int nextLevel = m_game.nextLevel(m_levelPage);	
		if (m_currentLevel == -1)
			m_currentLevel = nextLevel;
		
		int lastLevel = (nextLevel == -1 ? (m_game.levelCount(m_levelPage) - 1) : nextLevel);
		
		// Example: with nextLevel 5, level 3 loads but level 7 goes back to the levels page; with
		// no level chosen and nextLevel -1, the levels page is shown.
		if (m_currentLevel == -1 || m_currentLevel > lastLevel)
		{
			setPage(PAGE_LEVELS);
			return;
		}
		// setPage runs before loadLevel, so the game page's buttons are in place when the level
		// loads.
		setPage(PAGE_GAME);
		m_game.loadLevel(m_levelPage, m_currentLevel);
	}

	void drawLevels()
	{
		float alpha = 0.f;
		if (m_scrollAnimation != 0.f)
		{
			// The decay is proportional to the fling and the frame time, and subtracting it moves
			// either sign toward 0. Example: 3000 at a 16 ms frame loses 192 and steps the list by
			// 2808/150 = 18 pixels; below 150 in magnitude the step is 0 and the fling ends.
			float diff = m_scrollAnimation / 250.f * l.core.frameTime();
			if (m_scrollAnimation > 0)
			{
				m_scrollAnimation -= diff;
				if (m_scrollAnimation < 0)
					m_scrollAnimation = 0;
			}
			else
			{
				m_scrollAnimation -= diff;
				if (m_scrollAnimation > 0)
					m_scrollAnimation = 0;
			}
				
			int offset = (int)(m_scrollAnimation / 150.f);
			if (offset == 0)
				m_scrollAnimation = 0;
			
			m_levelOffset += offset;

            // Check boundaries
            if (m_levelOffset > 0)
            {
            	m_levelOffset = 0;
            	m_scrollAnimation = 0;
            }
            else if (m_levelOffset < m_maxLevelOffset)
            {
            	m_levelOffset = m_maxLevelOffset;
            	m_scrollAnimation = 0;
            }
		}
		
		if (m_swipeTime > 0)
		{
			// After a page switch, alpha rises from 0 to 1 over SWIPE_TIME; while a finger still
			// drags sideways m_swipeTime is 0, and the outer else draws at full alpha.
			if (!m_updateOffsetX)
			{
				m_swipeTime+=l.core.frameTime();
				if (m_swipeTime > SWIPE_TIME)
				{
					alpha = 1;
					m_swipeTime = 0;
				}
				else
					alpha = (m_swipeTime / (float)SWIPE_TIME);
			}
			else
			{
				// The slide grows away from 0 in the direction it started, twice widthTime per
				// frame, until it passes a full screen width.
				if (m_scrollOffsetX < 0)
					m_scrollOffsetX -= l.core.widthTime() * 2.f;
				else
					m_scrollOffsetX += l.core.widthTime() * 2.f;
				
				int nextPage = -1;
				if(m_scrollOffsetX <= -m_width)
				{
					// Sliding left past the screen width goes to the next page, sliding right to
					// the previous one. setLevelPage wraps the index and must run before setPage
					// and setStartOffset, which read the new page.
					m_levelPage++;
					setLevelPage(true);
					setPage(PAGE_LEVELS);
					setStartOffset();
					// Only marks that a switch happened; the value is not used as a button here.
					nextPage = BUTTON_NEXT;
				}
				else if(m_scrollOffsetX >= m_width)
				{
					nextPage = BUTTON_PREV;
					m_levelPage--;
					setLevelPage(true);
					setPage(PAGE_LEVELS);
					setStartOffset();
				}		
				
				if (nextPage != -1)
				{
					// Resetting the slide and setting m_swipeTime to 1 begins the fade-in of the
					// new page.
					m_scrollOffsetX = 0;
					m_updateOffsetX = false;
					m_swipeTime = 1;
				}
				else
					alpha = 1;
			}
		}
		else
			alpha = 1;
			
		l.core.setAlpha(alpha);
		// The first row starts below the top button band and one vertical gap, moved by the
		// scroll. At offset -380 that is -380+100+40 = -240.
		int currentY = m_levelOffset + m_smallButtonSize + m_levelVerticalSpace;
		// Cleared every frame so a level stays selected only while drawLevelItem finds the pointer
		// on it.
		m_currentLevel = -1;
		// The BUTTON_RESET slot is borrowed as the drawing box for each cell, since
		// drawCenterImage takes a slot id; the levels page never makes it visible, so it is never
		// hit-tested.
		m_buttonPositions[BUTTON_RESET].Width = m_levelSize;
		m_buttonPositions[BUTTON_RESET].Height = m_levelSize; 
		for (int i = 0; i < m_game.levelCount(m_levelPage); i++)
		{
			// A row entirely above the screen is skipped by moving i past its three levels (2 here
			// plus the loop's 1). At y -240 with size 150 the row ends at -90 and is skipped.
			if (m_levelSize + currentY < 0)
			{
				i += 2;
				currentY += m_levelVerticalSpace + m_levelSize;
				continue;
			}

			// Stop once a row would start inside the bottom band, one small button high.
			if (currentY > l.core.screenHeight() - m_buttonPositions[BUTTON_BACK].Height)
				break;
						
			int currentX = m_levelSpace;
			// The checks stop a partly filled last row from drawing levels past the count.
			if (i < m_game.levelCount(m_levelPage))
				drawLevelItem(currentX, currentY, m_levelSize, i);
			
			i++;
			currentX += m_levelSize + m_levelSpace;
			if (i < m_game.levelCount(m_levelPage))
				drawLevelItem(currentX, currentY, m_levelSize, i);

			i++;
			currentX += m_levelSize + m_levelSpace;
			if (i < m_game.levelCount(m_levelPage))
				drawLevelItem(currentX, currentY, m_levelSize, i);
				
		    currentY += m_levelVerticalSpace + m_levelSize;
		}
		
		// Banners are drawn after the cells so cells scrolled under them stay hidden, and the
		// color is reset to opaque white first.
		l.core.setColor(1.f, 1.f, 1.f, 1.f);
		l.core.drawImage(m_topBanner, m_topBannerRect.X, m_topBannerRect.Y, m_topBannerRect.Width, m_topBannerRect.Height);
		l.core.drawImage(m_bottomBanner, m_bottomBannerRect.X, m_bottomBannerRect.Y, m_bottomBannerRect.Width, m_bottomBannerRect.Height);
        if (m_visibleButtons[BUTTON_CONTINUE])
           drawCenterImage(m_continueImg, BUTTON_CONTINUE);
		drawCenterImage(m_backImg, BUTTON_BACK);
		drawCenterImage(m_prev, BUTTON_PREV);
		drawCenterImage(m_next, BUTTON_NEXT);
		drawCenterImage(m_levelPageImgs[m_levelPage], BUTTON_LEVEL_TOP_IMG);
	}
	
	void drawLevelItem(int x, int y, int size, int level)
	{
		// The horizontal swipe moves every cell by the same amount, and the borrowed slot is moved
		// to the cell.
		int currentX = (int)(x + m_scrollOffsetX);
		m_buttonPositions[BUTTON_RESET].X = currentX;
		m_buttonPositions[BUTTON_RESET].Y = y;
		
		// blink
		boolean blink = false;
		// The next playable level lights up on even seconds and goes dark on odd ones.
		if (m_nextLevel == level)
			blink = ((l.core.currentMilliSecond() / 1000) % 2) == 0;
 		
 		if (m_game.isLevelFinish(m_levelPage, level) || blink)
			drawCenterImage(m_levelOn, BUTTON_RESET);
		else
            drawCenterImage(m_levelOff, BUTTON_RESET);
		
		// Select the level under the pointer
		if (m_currentButton == -1 && m_currentLevel == -1 && !m_updateOffset)
		{
			int rx = m_currentPos.x - currentX;
			int ry = m_currentPos.y - y;
			if (rx >= 0 && rx <= size && ry >= 0 && ry <= size)
				m_currentLevel = level;
		}
		
		
		// Splits the 1-based level number into at most three digits, least significant first, and
		// adds up their scaled widths. Level index 11 gives value 12, digits 2 then 1, length 2,
		// drawn as "1", "2".
		int value = level + 1;
		int count = 3;
		int[] digits = new int[count];
		int length = 0;
		int lengthImg = 0;
		
		for (int i = 0; i < count; i++)
		{
			if (value > 0)
			{
				digits[i] = value % 10;
				value = value / 10;
				length++;
				lengthImg += (int)(m_number[digits[i]].getWidth() * m_levelNumberScale);
			}
		}
		
		// Centers the digits horizontally in the cell, and vertically using the height of the "0"
		// image.
		currentX = currentX + (size / 2 - lengthImg / 2);
		y = y + (size / 2 -  ((int)(m_number[0].getHeight() * m_levelNumberScale) / 2));
		
		for (int i = 0; i < length; i++)
		{
			// Digits were stored in reverse, so reading from the end draws the most significant
			// first.
			o img = getNumber(digits[length - i - 1]);
			int imageWidth = (int)(img.getWidth() * m_levelNumberScale); 
			l.core.drawImage(img, currentX, y, imageWidth, (int)(img.getHeight() * m_levelNumberScale));
			currentX = currentX + imageWidth;
		}
	}
	
	public o getNumber(int value)
	{
		return m_number[value];
	}
	
	public void vibrate()
	{
		// Does nothing while vibration is switched off.
		if (m_vibration)
			l.core.vibrate(35);
	}

	public void startSound()
	{
		if (m_sound)
		{
			// Plays only while sound is enabled.
			l.core.playSound(m_gameSound, true);
		}
	}
	
	public void stopSound(int kind)
	{
		// Stops the game sound, then plays the finish sound for kind 1 or the game-over sound for
		// kind 2. Any other kind only stops; with sound disabled nothing happens.
		if (m_sound)
		{
			l.core.stopSound(m_gameSound);
			if (kind == 1)
				l.core.playSound(m_finishSound);
			else if (kind == 2)
				l.core.playSound(m_gameOverSound);
		}
	}
	
	void updateSoundSettings()
	{
		// Stored as the strings read back by resume.
		if (m_sound)
			l.core.saveSetting("sound", "on");
		else
			l.core.saveSetting("sound", "off");
	}
	
	@Override
	public void keyInput(int key, int action)
	{
		// Only action 1 is handled; -1 and every other action return at once.
		if (action == -1)
			return;

		if (action != 1)
			return;

		// Each page goes up one level: help and levels go to main, finish and game over go to the
		// levels page, the game goes to the exit dialog and back, and the animation calls
		// m_game.stop. On the main page open settings close first; otherwise l.core.exit is
		// called.
		switch (m_page)
		{
			case PAGE_HELP:
			{
				if (action == 1 )
					setPage(PAGE_MAIN);
			}
			break;
			case PAGE_MAIN:
			{
				if (m_showSettings)
				{
					m_showSettings = false;
					setPage(PAGE_MAIN);
				}
				else
					l.core.exit();
			}
			break;
			case PAGE_LEVELS :
			{
				if (action == 1)
					setPage(PAGE_MAIN);
			}
			break;
			case PAGE_GAME_FINISH :
			{
				if (action == 1)
					setPage(PAGE_LEVELS);
			}
			break;
			case PAGE_GAME:
			{
				if (action == 1)
					setPage(PAGE_GAME_EXIT);
			}
			break;
			case PAGE_GAME_EXIT:
			{
				if (action == 1)
					setPage(PAGE_GAME);
			}
			break;
			case PAGE_GAME_OVER:
			{
				if (action == 1)
					setPage(PAGE_LEVELS);
			}
			break;
			
			case PAGE_GAME_ANIMATION:
			{
				if (action == 1)
					m_game.stop();
			}
			break;
		}
	}
}
