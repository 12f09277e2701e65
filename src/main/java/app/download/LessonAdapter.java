package app.download;

import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.util.ArrayList;

/**
 * The lines a lesson view draws, how it draws them (mode 1 original, 2 translation, 3 both; with
 * or without superscript readings) and the selected line, -1 for none.
 */
public class LessonAdapter {
	/**
	 * Null means not loaded: isLoaded checks this, and getItems may then return null.
	 */
	private final ArrayList<MidLessonObject> items;
	private final boolean superscript;
	private final int mode;
	/**
	 * -1 when no line is selected. selectItem stores any index without a bounds check.
	 */
	private int currentIndex = -1;

	public LessonAdapter(ArrayList<MidLessonObject> items, boolean superscript, int mode) {
		this.items = items;
		this.superscript = superscript;
		this.mode = mode;
	}

	public boolean isLoaded() {
		return items != null;
	}

	public ArrayList<MidLessonObject> getItems() {
		return items;
	}

	public int getMode() {
		return mode;
	}

	public boolean isSuperscript() {
		return superscript;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void selectItem(int index) {
		currentIndex = index;
	}
}
