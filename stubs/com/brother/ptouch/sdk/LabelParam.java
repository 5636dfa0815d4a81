/*
 * Stand-in for the label printer library (com.brother.ptouch.sdk): the size of the set label.
 */
package com.brother.ptouch.sdk;

public class LabelParam {
    public int paperWidth;
    public int paperLength;
    public int imageAreaWidth;
    public int imageAreaLength;
}
