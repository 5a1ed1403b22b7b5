/*
 * Callback contract: subclasses handle a typed response or a Volley error.
 */
package com.syvonex.wisdomforparents.model.net;

import com.android.volley.VolleyError;

public abstract class NetResult<T> {

    public abstract void onSucceed(T response);

    public abstract void onFailure(VolleyError error);
}
