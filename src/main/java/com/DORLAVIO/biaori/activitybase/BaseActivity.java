package com.DORLAVIO.biaori.activitybase;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's screens: a support FragmentActivity, so screens may hold support
 * fragments and pagers.
 */
public class BaseActivity extends FragmentActivity {
}
