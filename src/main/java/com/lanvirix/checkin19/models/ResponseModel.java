/*
 * Pairs a success value with an optional error carrying a message and a code; ErrorModel is an
 * inner class, so creating one requires an existing ResponseModel instance.
 */
package com.lanvirix.checkin19.models;

public class ResponseModel {
    public String success;

    public class ErrorModel {
        public String message;
        public String code;

        public ErrorModel(String message, String code) {
            this.message = message;
            this.code = code;
        }
    }

    public ErrorModel error;

    public ResponseModel(String success, ErrorModel error) {
        this.success = success;
        this.error = error;
    }
}
