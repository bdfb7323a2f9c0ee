/*
 * Extends ApiException with an optional array of int codes, kept alongside the message, exception
 * message and single code that the superclass takes. Every constructor ends in one of the two full
 * constructors, which differ only in passing a cause.
 */
package com.tortetec.nvtkit;

import java.util.Arrays;

public class CodedException extends ApiException {
    private static final long serialVersionUID = 5977529877145521757L;
    private final int[] codes;

    public CodedException() {
        this(null, null, 0, null);
    }

    public CodedException(String message, String exceptionMessage, int code, int[] codes) {
        super(message, exceptionMessage, code);
        // The array is copied on the way in, so later changes by the caller do not alter the
        // exception. A null array stays null.
        this.codes = codes == null ? null : Arrays.copyOf(codes, codes.length);
    }

    public CodedException(String message, String exceptionMessage, int code, int[] codes, Throwable cause) {
        super(message, exceptionMessage, code, cause);
        this.codes = codes == null ? null : Arrays.copyOf(codes, codes.length);
    }

    public CodedException(String message, String exceptionMessage, int[] codes) {
        this(message, exceptionMessage, 0, codes);
    }

    public CodedException(String message, String exceptionMessage, int[] codes, Throwable cause) {
        this(message, exceptionMessage, 0, codes, cause);
    }

    /**
     * The lone string is passed into the message slot, not the exception-message slot, whatever
     * the parameter is called. The code defaults to 0.
     */
    public CodedException(String exceptionMessage, int[] codes) {
        this(exceptionMessage, null, 0, codes);
    }

    public CodedException(String exceptionMessage, int[] codes, Throwable cause) {
        this(exceptionMessage, null, 0, codes, cause);
    }

    public CodedException(Throwable cause) {
        // When a cause is given, the message becomes cause.toString(). A null cause leaves the
        // message null.
        this(cause == null ? null : cause.toString(), null, 0, null, cause);
    }

    public CodedException(int[] codes) {
        this(null, null, 0, codes);
    }

    public CodedException(int[] codes, Throwable cause) {
        this(cause == null ? null : cause.toString(), null, 0, codes, cause);
    }

    public int[] getCodes() {
        // Each call returns a fresh copy, so callers can never change the stored codes.
        return this.codes == null ? null : Arrays.copyOf(this.codes, this.codes.length);
    }
}
