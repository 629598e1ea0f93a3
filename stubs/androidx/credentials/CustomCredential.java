/* Working replacement for AndroidX Credential Manager's CustomCredential, a data class (the manager itself is a plain stand-in, see CredentialManager). */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
