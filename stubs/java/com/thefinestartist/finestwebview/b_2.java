// Stand-in for FinestWebView (not served): its builder shows the given URL in the device's
// browser. The look options it takes are kept for the caller and change nothing.
package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class b_2 {

    public static class a_2 {

        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a0(int flags) {
            return this;
        }

        public a_2 e(String title) {
            return this;
        }

        public a_2 m(boolean show) {
            return this;
        }

        public a_2 n(boolean show) {
            return this;
        }

        public a_2 o(boolean show) {
            return this;
        }

        public a_2 p(boolean show) {
            return this;
        }

        public a_2 q(boolean show) {
            return this;
        }

        public a_2 t(boolean show) {
            return this;
        }

        public a_2 u(boolean show) {
            return this;
        }

        public void d(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
