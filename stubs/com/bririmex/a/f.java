// Stand-in for the maker's framework, which no registry serves: the app base that a game extends.
// The host (l) calls these.
package com.bririmex.a;

public abstract class f
{
	public abstract f register();

	public abstract void configure();

	public abstract void setup();

	public abstract void sizeChanged(int w, int h);

	public abstract void draw2D();

	public abstract void input();

	public abstract void resume();

	public abstract void stop();

	public abstract void keyInput(int key, int action);

	public abstract void fullscreenAdFinish(int page);
}
