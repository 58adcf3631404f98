// Stand-in for the ad network SDK, which cannot be had here. The SDK "starts", and every ad
// request answers "no ad" through its listener, so the app's own no-ad paths run.
package com.qq.e.comm.util;

public class AdError {

    /** The code every request of this stand-in answers with. */
    public static final int NO_AD = 404;

    private final int errorCode;
    private final String errorMsg;

    public AdError() {
        this(NO_AD, "no ad (stand-in ad SDK)");
    }

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
