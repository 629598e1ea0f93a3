/* Plain stand-in for the Facebook SDK's FacebookException (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
