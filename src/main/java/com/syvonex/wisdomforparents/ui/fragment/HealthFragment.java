/*
 * Empty subclass of the platform Fragment that adds no views or behaviour.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.app.Fragment;

public class HealthFragment extends Fragment {
}
