package com.torlavio.sdk.ad.mimo.v2;

/** The interstitial video: the interstitial's steps, with its own ids. */
public class IntersVideoAd extends IntersAd {
    /**
     * This class differs from IntersAd only by the ids and type handed in.
     */
    public IntersVideoAd(String[] idList, String type) {
        super(idList, type);
    }
}
