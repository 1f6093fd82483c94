// Stand-in for Fabric's start call (Fabric.with; the service is shut down): does nothing.
package d.a.a.a;

import android.content.Context;

public class d_2 {

    public static void a(Context context, Object... kits) {
    }
}
