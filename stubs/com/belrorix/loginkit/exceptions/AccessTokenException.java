/* Plain stand-in for the login kit's AccessTokenException (see SnapLogin). */
package com.belrorix.loginkit.exceptions;

public class AccessTokenException extends Exception {
    public AccessTokenException(String message) {
        super(message);
    }
}
