/* Plain stand-in for the login kit's UserDataException (see SnapLogin): the status code is the status's ordinal. */
package com.belrorix.loginkit.exceptions;

public class UserDataException extends Exception {
    public enum Status { NETWORK_ERROR, UNAUTHORIZED_ACCESS_ERROR, BAD_REQUEST, UNKNOWN }

    private final Status status;

    public UserDataException(Status status) {
        super(status.name());
        this.status = status;
    }

    public int getStatusCode() {
        return status.ordinal();
    }
}
