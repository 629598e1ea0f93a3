/* Plain stand-in for AndroidX Credential Manager's CustomCredential (part of the CredentialManager stand-in). */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
