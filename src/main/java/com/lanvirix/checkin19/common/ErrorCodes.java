/*
 * Integer result codes: HTTP statuses 200, 400, 401 and 404, plus two non-standard values, -1 and
 * 190.
 */
package com.lanvirix.checkin19.common;

public class ErrorCodes {

    public static final int SUCCESS = 200;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int INVALID_RESPONSE_CODE = -1;
    public static final int LOGIN_FAIL = 190;
    public static final int REQUEST_NOT_FOUND = 404;
}
