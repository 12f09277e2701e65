package app.download;

import com.DORLAVIO.biaori.mid.bean.MidExesObject;

/**
 * The exercise item a question view draws: number, title and questions, with or without
 * superscript readings, in a display mode (1 original).
 */
public class ItemAdapter {
	/**
	 * Only the item can change; superscript and mode are fixed when the adapter is made.
	 */
	private MidExesObject item;
	private final boolean superscript;
	private final int mode;

	public ItemAdapter(MidExesObject item, boolean superscript, int mode) {
		this.item = item;
		this.superscript = superscript;
		this.mode = mode;
	}

	public MidExesObject getItem() {
		return item;
	}

	/**
	 * Swapping the item does not redraw anything; QuestionView.reload must follow to measure it
	 * again.
	 */
	public void setItem(MidExesObject item) {
		this.item = item;
	}

	public boolean isSuperscript() {
		return superscript;
	}

	public int getMode() {
		return mode;
	}
}
