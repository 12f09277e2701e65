/*
 * Puts the selected cover's title, taken from the main titles at the same position, into the
 * activity's header title view. When nothing is selected, the title stays as it was.
 */
package app.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;

/**
 * Shows the title of the selected cover in the shelf's header.
 */
public class MainItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private final MainActivity activity;

	public MainItemSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		((TextView) activity.findViewById(R.id.head_title)).setText(MainActivity.getMainTitles(activity)[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
