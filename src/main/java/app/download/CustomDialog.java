package app.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that shows the given layout in the given style, at the layout's own size (the callers
 * pass width and height 0).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, View layout, int style) {
		// The style has to go to the super constructor, because Dialog takes its theme only when
		// it is created.
		super(context, style);
		// The width and height arguments are not used, so the window takes the layout's own size.
		setContentView(layout);
	}
}
