/*
 * Models an API error reply with a numeric code and a message. getCode maps the raw code onto
 * ResponseCode by scanning every constant and falls back to OTHER for any number not listed.
 * getRawCode still exposes the original number in that case.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Preconditions;

import java.util.Arrays;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaResponse {
    public enum ResponseCode {
        UNKNOWN_BUG(101),
        INVALID_FIELD_VALUE_OR_UNKNOWN_USER(51),
        API_KEY_NOT_VALID(306),
        OTHER(-1);

        final int wsErrorCode;

        ResponseCode(int wsErrorCode) {
            this.wsErrorCode = wsErrorCode;
        }
    }

    private int code;

    /**
     * Example: a raw 306 gives API_KEY_NOT_VALID, while a missing code (0) or 500 gives OTHER.
     * Each constant has a distinct number, so findAny has at most one match.
     */
    public ResponseCode getCode() {
        return Arrays.stream(ResponseCode.values())
                .filter(responseCode -> code == responseCode.wsErrorCode)
                .findAny()
                .orElse(ResponseCode.OTHER);
    }

    public int getRawCode() {
        return code;
    }

    @Nullable
    private String message;

    /**
     * Throws NullPointerException when the reply carried no message.
     */
    public String getMessage() {
        return Preconditions.checkNotNull(message);
    }
}
