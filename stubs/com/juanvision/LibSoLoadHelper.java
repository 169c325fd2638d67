/*
 * Stand-in for the JuanVision camera SDK's LibSoLoadHelper (vendor SDK, not served by any
 * registry): it loads the camera SDK's native libraries. Their .so files are not part of this
 * build, so each load fails with UnsatisfiedLinkError, which the caller reports.
 */
package com.juanvision;

import android.content.Context;

public class LibSoLoadHelper {

    public static void loadLibs(Context context, boolean ignoreError, String... libNames) {
        for (String libName : libNames) {
            try {
                System.loadLibrary(libName);
            } catch (UnsatisfiedLinkError e) {
                if (!ignoreError) {
                    throw e;
                }
            }
        }
    }
}
