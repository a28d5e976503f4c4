/*
 * Stand-in for the CardStackView library (not served): the directions a card leaves the stack in.
 */
package com.yuyakaido.android.cardstackview;

public enum SwipeDirection {
    Left, Right, Top
}
