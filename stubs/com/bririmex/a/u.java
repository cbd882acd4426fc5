// Stand-in for the maker's framework, which no registry serves: a point.
package com.bririmex.a;

public class u
{
	public int x;
	public int y;

	public u(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
