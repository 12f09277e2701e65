/*
 * Builds the dictation settings dialog: a full-screen, untitled, centered window from a layout,
 * not closed by outside touches. Two WheelPickers are filled from string arrays and start at
 * values saved in the "dicate" preferences. The start button's listener gets both pickers and the
 * same preferences object, and the cancel button's listener gets this fragment. After the dialog
 * exists, onActivityCreated widens its window to four fifths of the screen width, so getDialog
 * there relies on onCreateDialog having already run.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.DORLAVIO.biaori.R;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class DicateDialogFragment extends BaseDialogFragment {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;

    public DicateDialogFragment() {
    }

    public static DicateDialogFragment newInstance() {
        return new DicateDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature called after setContentView throws at runtime, which is why the window
        // setup comes first.
        Dialog dialog = new Dialog(this.getActivity());
        // Feature, flags and gravity are set before the content view is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_word_dicate_bg);
        dialog.setContentView(R.layout.dialog_word_dicate);
        // Outside touches are ignored, so the dialog closes only through its own controls or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        this.bindPickers(dialog);
        return dialog;
    }

    /**
     * Reads the saved picker positions, fills both pickers, and hands the pickers and preferences
     * to the button listeners.
     */
    private void bindPickers(Dialog dialog) {
        SharedPreferences pref = this.getActivity().getSharedPreferences("dicate", Context.MODE_PRIVATE);
        WheelPicker intervalPicker = (WheelPicker) dialog.findViewById(R.id.intervalDuration);
        WheelPicker repeatCount = (WheelPicker) dialog.findViewById(R.id.repeatCount);
        intervalPicker.setOffset(1);
        // The stored INTERVAL_DURATION is the starting selection, or 2 if nothing has been saved
        // yet; the selection is set before the items.
        intervalPicker.setSeletion(pref.getInt("INTERVAL_DURATION", 2));
        List intervalList = Arrays.asList(this.getResources().getStringArray(R.array.interval_duration));
        intervalPicker.setItems(intervalList);
        repeatCount.setOffset(1);
        // The stored REPEAT_COUNT is the starting selection, or 1 if nothing has been saved yet.
        repeatCount.setSeletion(pref.getInt("REPEAT_COUNT", 1));
        List durationList = Arrays.asList(this.getResources().getStringArray(R.array.repeat_count));
        repeatCount.setItems(durationList);
        View startButton = dialog.findViewById(R.id.dicateStart);
        startButton.setOnClickListener(new DicateConfirmClickListener(this, intervalPicker, repeatCount, pref));
        View cancelButton = dialog.findViewById(R.id.dicateCancel);
        cancelButton.setOnClickListener(new DicateCancelClickListener(this));
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = this.getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
        // 1080*4/5 = 864 px, and 1081 px gives 4324/5 = 864 after truncation.
        params.width = this.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        dialog.getWindow().setAttributes(params);
    }
}
