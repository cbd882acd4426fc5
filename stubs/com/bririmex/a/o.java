// Stand-in for the maker's framework, which no registry serves: an image that l loads and draws.
package com.bririmex.a;

import java.awt.image.BufferedImage;

public class o
{
	final BufferedImage m_image;

	o(BufferedImage image)
	{
		m_image = image;
	}

	public int getWidth()
	{
		return m_image.getWidth();
	}

	public int getHeight()
	{
		return m_image.getHeight();
	}
}
