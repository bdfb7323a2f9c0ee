/*
 * Checked exception that carries a second message and an integer code besides the usual message
 * and optional cause; both are fixed at construction and read back through getters.
 */
package com.tortetec.nvtkit;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Kept apart from getMessage(), which returns the first constructor argument.
     */
    private final String exceptionMessage;
    private final int code;

    public ApiException(String message, String exceptionMessage, int code) {
        super(message);
        this.exceptionMessage = exceptionMessage;
        this.code = code;
    }

    public ApiException(String message, String exceptionMessage, int code, Throwable cause) {
        super(message, cause);
        this.exceptionMessage = exceptionMessage;
        this.code = code;
    }

    public String getExceptionMessage() {
        return this.exceptionMessage;
    }

    public int getCode() {
        return this.code;
    }
}
