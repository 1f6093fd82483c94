// Stand-in for FinestWebView (not served): its builder shows the given URL in the device's
// browser. The look options it takes are kept for the caller and change nothing.
package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FinestWebView {

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder toolbarScrollFlags(int flags) {
            return this;
        }

        public Builder titleDefault(String title) {
            return this;
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            return this;
        }

        public Builder showMenuCopyLink(boolean show) {
            return this;
        }

        public Builder showIconMenu(boolean show) {
            return this;
        }

        public Builder showMenuShareVia(boolean show) {
            return this;
        }

        public Builder showMenuOpenWith(boolean show) {
            return this;
        }

        public Builder showMenuFind(boolean show) {
            return this;
        }

        public Builder showMenuRefresh(boolean show) {
            return this;
        }

        /**
         * The real FinestWebView shows the page in its own in-app web view screen; this stub
         * leaves the URL to whatever app handles ACTION_VIEW.
         */
        public void show(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
