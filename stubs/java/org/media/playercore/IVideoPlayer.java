/*
 * Stand-in for the native player core's callback interface (org.media.playercore), which no
 * registry serves: the core calls these on the player that owns the surface.
 */
package org.media.playercore;

import android.view.Surface;

public interface IVideoPlayer {
    void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
