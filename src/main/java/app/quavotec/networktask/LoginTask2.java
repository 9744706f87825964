package app.quavotec.networktask;

/**
 * Holds the login callback that LoginActivity implements.
 */
public class LoginTask2 {

    public interface LoginCallBack {
        void onLoginSuccess();

        void onLoginFailed();
    }
}
