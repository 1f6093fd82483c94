// Stand-in for an outside start-up hook the app calls from WallpaperApplication: does nothing.
package a.b.c;

import android.content.Context;

public class N {

    public static void exec(Context context) {
    }
}
