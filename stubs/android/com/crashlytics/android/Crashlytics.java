/*
 * Plain stand-in for Crashlytics (not served by the registries here; see README, "Stand-ins").
 * Crash reporting goes nowhere; the app only hands an instance to Fabric.
 */
package com.crashlytics.android;

/**
 * The crash-reporting kit that Fabric is started with.
 */
public class Crashlytics {
}
