// Stand-in for Fabric's start call (Fabric.with; the service is shut down): does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
