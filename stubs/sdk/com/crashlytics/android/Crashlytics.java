// Stand-in for the Crashlytics kit (not the project's own code): a kit handed to Fabric that does
// nothing.
package com.crashlytics.android;

public class Crashlytics {
}
