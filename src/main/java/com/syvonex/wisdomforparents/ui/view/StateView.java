/*
 * View contract for four page states, each shown or hidden by its boolean argument.
 */
package com.syvonex.wisdomforparents.ui.view;

public interface StateView extends BaseView{
    public void showLoadingView(boolean show);

    public void showErrorView(boolean show);

    public void showSucceedView(boolean show);

    public void showEmptyView(boolean show);

}
