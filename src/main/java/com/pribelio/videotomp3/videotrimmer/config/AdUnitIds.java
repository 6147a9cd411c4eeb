/*
 * Maps each ad place key to the ad unit string it uses. A key that is not listed returns an empty
 * string instead of failing.
 */
package com.pribelio.videotomp3.videotrimmer.config;

/**
 * The ad unit text of each ad place, for AdUnitUtils.parse. The ids are placeholders.
 */
public class AdUnitIds {
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE_BACKGROUND = "native_background";
    public static final String CHOOSE_VIDEO_NATIVE = "choose_video_native";
    public static final String SPLASH_NATIVE = "splash_native";
    public static final String RESULT_NATIVE = "result_native";
    public static final String STUDIO_NATIVE = "studio_native";

    /**
     * Java's switch on a String throws NullPointerException for a null key, so callers must pass
     * one of the constants.
     */
    public static String get(String key) {
        switch (key) {
            case INTERSTITIAL:
                return "placeholder_interstitial_unit";
            case NATIVE_BACKGROUND:
                return "placeholder_native_background_unit";
            case CHOOSE_VIDEO_NATIVE:
                return "placeholder_choose_video_native_unit";
            case SPLASH_NATIVE:
                return "placeholder_splash_native_unit";
            case RESULT_NATIVE:
                return "placeholder_result_native_unit";
            case STUDIO_NATIVE:
                return "placeholder_studio_native_unit";
            default:
                return "";
        }
    }
}
