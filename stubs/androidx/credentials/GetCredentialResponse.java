/* Working replacement for AndroidX Credential Manager's GetCredentialResponse, a data class (the manager itself is a plain stand-in, see CredentialManager). */
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
