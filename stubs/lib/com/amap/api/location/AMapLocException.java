// Stand-in for AMap's legacy location error (com.amap.api.location 1.x): code 0 means the fix is good.
package com.amap.api.location;

/**
 * A plain class here; AMap's AMapLocException extends Exception.
 */
public class AMapLocException {
    private final int errorCode;
    private final String errorMessage;

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
