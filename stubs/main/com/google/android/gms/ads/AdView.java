// Stand-in for the Google Mobile Ads AdView: no ad service is reached. It holds one plain
// coloured view of its ad size and answers every load with onAdLoaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	AdSize adSize = AdSize.BANNER;
	String adUnitId;
	AdListener adListener;

	public AdView(Context context)
	{
		super(context);
		View ad = new View(context);
		ad.setBackgroundColor(0xfff0c020);
		addView(ad);
		setAdSize(adSize);
	}

	public void setAdSize(AdSize size)
	{
		adSize = size;
		float density = getResources().getDisplayMetrics().density;
		getChildAt(0).setLayoutParams(new LayoutParams(size.getWidthInPixels(density), size.getHeightInPixels(density)));
	}

	public void setAdUnitId(String id)
	{
		adUnitId = id;
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public void destroy()
	{
		adListener = null;
	}
}
