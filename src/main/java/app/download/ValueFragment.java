package app.download;

import android.os.Bundle;

public class ValueFragment extends BaseFragment
{
	public int startValue;
	public int endValue;
	public int currentValue;

	/**
	 * Stores index under the "index" argument key; the public value fields are not set here.
	 */
	public static ValueFragment newInstance(int index)
	{
		ValueFragment fragment = new ValueFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}
}
