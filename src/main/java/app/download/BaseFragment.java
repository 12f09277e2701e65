package app.download;

import android.support.v4.app.Fragment;

/**
 * The base of the app's pages: a support Fragment.
 */
public class BaseFragment extends Fragment {
}
