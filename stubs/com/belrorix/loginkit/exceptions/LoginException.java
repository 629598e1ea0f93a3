/* Plain stand-in for the login kit's LoginException (see SnapLogin). */
package com.belrorix.loginkit.exceptions;

public class LoginException extends Exception {
    private final int statusCode;

    public LoginException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
