// Part of a small working replacement of the Tencent IM SDK (no registry serves it): conversations
// and messages are kept in this process for whichever identifier is signed in; sign-in is a plain
// stand-in that takes the identifier and signature the school server issues.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
