/*
 * Stand-in for the native player core's track description (org.media.playercore).
 */
package org.media.playercore;

public class TrackInfo {
    public int Type;
    public int Width;
    public int Height;
}
