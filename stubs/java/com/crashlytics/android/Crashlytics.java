// Stand-in for Crashlytics crash reporting (it needs the maker's servers): a kit with no work.
package com.crashlytics.android;

public class Crashlytics {
}
