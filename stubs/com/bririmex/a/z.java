// Stand-in for the maker's framework, which no registry serves: a rectangle.
package com.bririmex.a;

public class z
{
	public int X;
	public int Y;
	public int Width;
	public int Height;

	public z(int x, int y, int width, int height)
	{
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	public boolean Contains(int x, int y)
	{
		return x >= X && y >= Y && x < X + Width && y < Y + Height;
	}
}
