package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's ad request: an empty request that AdView.loadAd takes.
 */
public class AdRequest {
}
