// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): the signed-in Facebook session
// of this process. The app only signs out through it.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    /** The session's access token, or null when nobody is signed in. */
    private String accessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Ends the session: the access token is dropped. */
    public void logOut() {
        // Only a private field is cleared here, unlike the SDK, which clears the current access
        // token and profile.
        accessToken = null;
    }
}
