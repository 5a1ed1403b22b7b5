/*
 * Empty marker interface: it declares no methods.
 */
package com.syvonex.wisdomforparents.ui.view;

public interface BaseView {
}
