package com.dorlezo.android.newswhip;

import android.support.v4.app.Fragment;

/**
 * Common parent of the Places, Topics, MyWhips and Settings screens.
 */
public class BaseSubFragment extends Fragment {

}
