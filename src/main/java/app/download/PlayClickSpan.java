/*
 * Handles a tap on the play icon: derives a URL from the stored content and calls the adapter's
 * callback, switching the adapter to its stop state after play.
 */
package app.download;

import android.text.style.ClickableSpan;
import android.view.View;

class PlayClickSpan extends ClickableSpan {
	final BaseResParseAdapter adapter;
	final String content;


	PlayClickSpan(BaseResParseAdapter adapter, String content) {
		this.adapter = adapter;
		this.content = content;
	}

	@Override
	public void onClick(View widget) {
			String url = this.content;
			// Example: "a/b.mp3" becomes "a/b.pepm"; every ".mp3" is replaced, but content whose
			// only ".mp3" is at index 0 stays as is.
			if(this.content.lastIndexOf(".mp3") > 0) {
				url = this.content.replace(".mp3", ".pepm");
			}

			if(this.adapter.stateNow == this.adapter.STATE_PLAY) {
				if(this.adapter.mCB != null) {
					this.adapter.mCB.onPlay(url);
				}

				this.adapter.stateNow = this.adapter.STATE_STOP;
				this.adapter.notifyDataSetChanged();
			} else if(this.adapter.mCB != null) {
				this.adapter.mCB.onStop(url);
			}

	}
}
