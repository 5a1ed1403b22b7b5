// Part of a small working replacement of the Tencent IM SDK (no registry serves it): conversations
// and messages are kept in this process for whichever identifier is signed in; sign-in is a plain
// stand-in that takes the identifier and signature the school server issues.
package com.tencent;

/** Told when the IM service drops the signed-in identifier. */
public interface TIMUserStatusListener {
    void onForceOffline();
}
