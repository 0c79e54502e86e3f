// Stand-in for the Facebook SDK's settings class (not the project's own code). The SDK looks this
// class up to know that Facebook is present, so it only needs to exist.
package com.facebook;

public class Settings {
}
