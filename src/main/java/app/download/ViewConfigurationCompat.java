/*
 * Picks a touch-slop strategy once, in a static block, by SDK level. From Honeycomb on it
 * delegates to ViewConfigurationHoneycombHelper; before that it returns the scaled touch slop.
 * getTouchSlop forwards to whichever was chosen.
 */
package app.download;

import android.os.Build;
import android.view.ViewConfiguration;

public class ViewConfigurationCompat {
	
	
	interface TouchSlopStrategy
	{
		int getTouchSlop(ViewConfiguration vc);
	}
	
	static class ViewConfigurationHoneycomb implements TouchSlopStrategy
	{
		@Override
		public int getTouchSlop(ViewConfiguration vc) {
			return ViewConfigurationHoneycombHelper.getTouchSlop(vc);
		}
	}
	
	static class ViewConfigurationLegacy implements TouchSlopStrategy
	{
		@Override
		public int getTouchSlop(ViewConfiguration vc)
		{
			return vc.getScaledTouchSlop();
		}
	}
	
	static TouchSlopStrategy impl;
	static
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			impl = new ViewConfigurationHoneycomb();
		}
		else
		{
			impl = new ViewConfigurationLegacy();
		}
	}
	
	public static int getTouchSlop(ViewConfiguration vc)
	{
		return impl.getTouchSlop(vc);
	}

}
