// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (Firebase is not served on Maven
// Central). One in-process instance holding its users in memory: email/password accounts and accounts
// signed in with a Google credential, plus the signed-in user. Every call answers with an already
// completed play-services Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> usersByGoogleId = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Firebase rejects a password under six characters or a malformed email, but this stub stores
     * any pair. A taken email here fails with a plain FirebaseAuthException, while Firebase fails
     * with its collision subclass.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), null);
        usersByEmail.put(key, user);
        passwordsByEmail.put(key, password);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        FirebaseUser user = usersByEmail.get(key);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (!passwordsByEmail.get(key).equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    // The account is the token's subject when the ID token is a JWT, otherwise the token itself.
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken != null && !credential.idToken.isEmpty()
                ? credential.idToken : credential.accessToken;
        String key = token;
        String name = null;
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                // No signature or expiry is checked: any token whose middle part decodes signs in,
                // unlike Firebase, which verifies the Google token on its server.
                JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]),
                        StandardCharsets.UTF_8));
                key = claims.optString("sub", token);
                name = claims.optString("name", null);
            } catch (Exception e) {
                return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                        "The supplied auth credential is malformed."));
            }
        }
        FirebaseUser user = usersByGoogleId.get(key);
        if (user == null) {
            user = new FirebaseUser(newUid(), name);
            usersByGoogleId.put(key, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
