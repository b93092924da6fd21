package com.zalsarix.musicalbead.controller.api;

import android.text.TextUtils;

import java.util.List;

/**
 * A failed call as MBCallback reads it: the HTTP code, and the body's code, detail and
 * validation errors, each optional.
 */
public class ErrorResponse {

    private int httpCode;
    private String code;
    private String detail;
    private List<Error> errors;

    public void setHttpCode(int aHttpCode) {
        this.httpCode = aHttpCode;
    }

    public void setCode(String aCode) {
        this.code = aCode;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String aDetail) {
        this.detail = aDetail;
    }

    public void setErrors(List<Error> aErrors) {
        this.errors = aErrors;
    }

    /**
     * @return the text shown to the user: the detail, else the first validation error with its
     * field, else the HTTP code
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(detail)) {
            return detail;
        }
        if (errors != null) {
            for (Error error : errors) {
                if (error.errors != null && !error.errors.isEmpty()) {
                    return TextUtils.isEmpty(error.field) ? error.errors.get(0)
                            : error.field + ": " + error.errors.get(0);
                }
            }
        }
        return "Error " + httpCode;
    }

    /**
     * The messages about one field of the request.
     */
    public static class Error {
        private String field;
        private List<String> errors;

        public void setField(String aField) {
            this.field = aField;
        }

        public void setErrors(List<String> aErrors) {
            this.errors = aErrors;
        }
    }
}
