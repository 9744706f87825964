/*
 * Login screen that checks the entered username and password, saves them to preferences, and runs
 * a UserLoginTask whose callbacks either open MainActivity or show a failure toast. A stored
 * IS_LOGIN flag lets the screen skip straight to MainActivity, and the saved credentials are put
 * back into the fields when the screen is set up again. A login starts only while the network is
 * reachable.
 */
package app.quavotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.quavotec.R;
import app.quavotec.application.PrefsApplication;
import app.quavotec.base.BaseActivity;
import app.quavotec.model.PrefKey;
import app.quavotec.networktask.LoginTask2;
import app.quavotec.networktask.UserLoginTask;
import app.quavotec.util.ViewUtils;

import butterknife.Bind;

import com.pixplicity.easyprefs.library.Prefs;

public class LoginActivity extends BaseActivity implements LoginTask2.LoginCallBack, UserLoginTask.CallBack {

    @Bind(R.id.btnLogin)
    AppCompatButton btnLogin;
    @Bind(R.id.edtUsername)
    EditText edtUsername;
    @Bind(R.id.edtPassword)
    EditText edtPassword;

    /**
     * Holds the running login task; both callbacks clear it once the task reports back.
     */
    private UserLoginTask mAuthTask;

    @Override
    protected int getMainLayout() { return R.layout.activity_login; }

    @Override
    protected void bindEventHandlers() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ViewUtils.isNetworkOnline(LoginActivity.this)) {
                    if (validate()) {
                        // Credentials are saved before the request runs, so they are kept even if
                        // the login then fails.
                        Prefs.putString(PrefKey.USERNAME.getKey(), edtUsername.getText().toString());
                        Prefs.putString(PrefKey.PASSWORD.getKey(), edtPassword.getText().toString());
                        mAuthTask = new UserLoginTask(LoginActivity.this, edtUsername.getText().toString(), edtPassword.getText().toString());
                        mAuthTask.setCallBack(LoginActivity.this);
                        mAuthTask.execute((Void) null);
                    }
                } else {
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.no_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the username first and stops at the first empty field, so an empty username and an
     * empty password together give only the empty-username toast.
     */
    private boolean validate() {
        boolean valid = false;
        if(edtUsername.getText().toString().equals(""))
            Toast.makeText(this, getString(R.string.empty_username), Toast.LENGTH_SHORT).show();
        else if(edtPassword.getText().toString().equals(""))
            Toast.makeText(this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
        else
            valid = true;
        return valid;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        // Refills the fields from what the last login attempt saved, or with an empty string when
        // nothing was stored.
        edtUsername.setText(Prefs.getString(PrefKey.USERNAME.getKey(), ""));
        edtPassword.setText(Prefs.getString(PrefKey.PASSWORD.getKey(), ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsApplication.getInstance().trackScreenView("Login Screen");
    }

    @Override
    protected void initComponents(Bundle savedInstanceState) {
        // A flag set by an earlier successful login sends the user directly to MainActivity and
        // closes this screen.
        if(Prefs.getBoolean(PrefKey.IS_LOGIN.getKey(), false)) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLoginSuccess() {
        mAuthTask = null;
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Setting this flag is what makes initComponents skip the login form the next time this
        // screen opens.
        Prefs.putBoolean(PrefKey.IS_LOGIN.getKey(), true);
        finish();
    }

    @Override
    public void onLoginFailed() {
        mAuthTask = null;
        Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
    }
}
