// Stand-in for Facebook's app event logger (not the project's own code). The SDK looks this class
// up to know that Facebook login is present, so it only needs to exist.
package com.facebook.appevents;

public class AppEventsLogger {
}
