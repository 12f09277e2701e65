package app.download;

import android.app.DialogFragment;

import common.SelectionHost;

/**
 * The app's dialogs: framework DialogFragments, shown with the activity's getFragmentManager(),
 * that report what the user chose to their activity when it is a SelectionHost.SelectionListener.
 */
public class BaseDialogFragment extends DialogFragment implements SelectionHost {
}
