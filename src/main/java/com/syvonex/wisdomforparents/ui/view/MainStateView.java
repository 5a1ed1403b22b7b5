/*
 * Extends StateView with a success view, request parameters, a request URL and a callback for
 * returned data.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.view.View;

import java.util.Map;

public interface MainStateView extends StateView {
    View createSucceedView();
    Map setparams();
    String setRequestURL();
    <T> void onNetSucceed(T data);
}
