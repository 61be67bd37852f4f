package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad SDK's mediation adapter, named only as the key of a request's extras.
 */
public class AdMobAdapter {
}
