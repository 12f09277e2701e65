package app.download;

import android.os.Handler;
import android.os.Message;

/**
 * Applies text width updates and item selection to the owning exercise view.
 */
class TextWidthHandler extends Handler {
	final ExerciseView owner;
	TextWidthHandler(ExerciseView owner){
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Only widens the text: the stored width is applied when it exceeds the text width the view
			// reports as available.
			if (owner.textWidth > owner.view.getTextWidth())
				owner.view.setTextWidth(owner.textWidth);
			break;
		// The layout is refreshed before arg1 is selected, then the view is invalidated so the
		// change is drawn.
		case 2:
			owner.refreshLayout();
			owner.adapter.selectItem(msg.arg1);
			owner.view.invalidate();
			break;
		}
	}

}
