// Stand-in for the Fabric SDK (not served by any registry): with() only lets the app's start
// run; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
