// Plain stand-in for the Youku player SDK, which can't be had: the qualities a caller may ask for.
package com.youku.player;

public enum VideoQuality {
    STANDARD, HIGH, SUPER
}
