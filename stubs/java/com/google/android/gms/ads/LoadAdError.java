/* Stand-in for Google Mobile Ads' LoadAdError (see MobileAds). */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The failure every request of this stand-in ends in, posted to the main thread. */
    static void reportNoFill(AdListener listener) {
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
                () -> listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill")));
    }
}
