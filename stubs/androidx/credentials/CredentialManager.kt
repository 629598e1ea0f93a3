/*
 * Plain stand-in for AndroidX Credential Manager together with the device's Google account
 * provider (a sign-in service, not rebuilt): a Google ID option is answered at once with the
 * device's test account (deviceAccount; null means no account, TYPE_NO_CREDENTIAL) and an unsigned
 * ID token (a JWT whose audience is the option's server client id), so the project goes on to its
 * own server calls.
 */
package androidx.credentials

import android.content.Context
import android.os.Bundle
import android.util.Base64
import androidx.credentials.exceptions.GetCredentialException
import org.json.JSONObject

class CredentialManager private constructor(private val context: Context) {
    companion object {
        /** The Google account signed in on the device. */
        @JvmField
        var deviceAccount: String? = "tester@example.com"

        @JvmStatic
        fun create(context: Context): CredentialManager = CredentialManager(context)

        private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val option = request.credentialOptions.firstOrNull { it.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" }
        val account = deviceAccount
        if (option == null || account == null) {
            throw GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", "No credentials available")
        }
        val sub = Integer.toHexString(account.hashCode())
        val name = account.substringBefore('@').replaceFirstChar { it.uppercase() }
        val now = System.currentTimeMillis() / 1000
        val payload = JSONObject().put("iss", "https://accounts.google.com").put("aud", option.requestData.getString("serverClientId"))
            .put("sub", sub).put("email", account).put("name", name).put("iat", now).put("exp", now + 3600)
        val data = Bundle()
        data.putString("id_token", b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(payload.toString()) + ".")
        data.putString("id", account)
        data.putString("display_name", name)
        return GetCredentialResponse(CustomCredential(option.type, data))
    }
}
