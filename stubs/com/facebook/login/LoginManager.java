// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The stand-in keeps no Facebook
// session (each LoginButton tap opens the stand-in sign-in screen), so logging out has nothing to end.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
