/*
 * Stand-in for the AdMob mediation adapter, which is not served here: only its class names the
 * network extras of a request.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
