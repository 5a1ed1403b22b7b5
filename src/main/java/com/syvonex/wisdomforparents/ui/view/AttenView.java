/*
 * Declares a state view that can be handed a new T to show.
 */
package com.syvonex.wisdomforparents.ui.view;

public interface AttenView<T> extends StateView {
     void refreshData(T t);
}
