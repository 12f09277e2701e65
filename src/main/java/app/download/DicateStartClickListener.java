/*
 * Click handler that works as a toggle: if the fragment is listening, the click stops it.
 * Otherwise it opens a new dictation dialog through the activity's fragment manager.
 */
package app.download;

import android.annotation.SuppressLint;
import android.view.View;

class DicateStartClickListener implements View.OnClickListener {
    final BasePlayFragment fragment;

    DicateStartClickListener(BasePlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        if (this.fragment.isListening()) {
            this.fragment.stopListening();
        } else {
            // The dialog is shown with an empty tag, so a tag lookup later cannot tell it apart
            // from other untagged fragments.
            DicateDialogFragment.newInstance().show(this.fragment.getActivity().getFragmentManager(), "");
        }

    }
}
