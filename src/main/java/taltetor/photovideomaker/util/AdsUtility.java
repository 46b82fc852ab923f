/*
 * Ad hooks that take an activity or a banner container. Every method body is empty, so each call
 * returns at once and changes nothing.
 */
package taltetor.photovideomaker.util;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: no ad service is used here, so these calls do no ad work.
 */
public class AdsUtility {

    public static void InterstitialAdmob(Activity activity) {
    }

    public static void admobBannerCall(Activity activity, LinearLayout adContainer) {
    }

    public static void showInterstitialAds() {
    }
}
