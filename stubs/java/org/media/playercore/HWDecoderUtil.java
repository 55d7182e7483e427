/*
 * Stand-in for the native player core's hardware-decoder checks (org.media.playercore). It has no
 * device lists, so no device is singled out.
 */
package org.media.playercore;

import android.os.Build;

public class HWDecoderUtil {
    public static boolean checkHWValid() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean checkIsLePhone() {
        return false;
    }

    public static boolean checkInValidDevice() {
        return false;
    }
}
