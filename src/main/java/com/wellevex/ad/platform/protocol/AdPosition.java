/*
 * Integer codes 0 to 6 for the screen anchor where an ad is placed.
 */
package com.wellevex.ad.platform.protocol;

/**
 * @Description: ad position
 */
public interface AdPosition {
    int Top = 0;
    int Bottom = 1;
    int TopLeft = 2;
    int TopRight = 3;
    int BottomLeft = 4;
    int BottomRight = 5;
    int Center = 6;
}
