/* Plain stand-in for AndroidX Credential Manager's GetCredentialResponse (part of the CredentialManager stand-in). */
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
