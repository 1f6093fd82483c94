// Stand-in for the Crashlytics kit handed to Fabric (the service is shut down): does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
