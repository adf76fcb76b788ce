// Stand-in for the Google Mobile Ads AdSize: the ad formats' sizes in dp (SMART_BANNER: full width).
package com.google.android.gms.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	int getWidthInPixels(float density)
	{
		return width < 0 ? -1 : (int) (width * density);
	}

	int getHeightInPixels(float density)
	{
		return (int) (height * density);
	}
}
