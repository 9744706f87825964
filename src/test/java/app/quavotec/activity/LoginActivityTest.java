/*
 * Checks LoginActivity against the local ErpServer. It covers the toasts for empty fields, bad
 * credentials and no network, the profile stored after a good login, and the jump to MainActivity
 * when a login is already recorded.
 */
package app.quavotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.model.PayTypeList;
import app.quavotec.model.PrefKey;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void logsInWithGoodCredentialsOnly() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = activity.findViewById(R.id.edtUsername);
        EditText password = activity.findViewById(R.id.edtPassword);
        assertEquals("", username.getText().toString());
        assertEquals("", password.getText().toString());

        // Both fields are empty and the username toast shows, so the username is checked first.
        click(activity.findViewById(R.id.btnLogin));
        assertEquals(activity.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());

        username.setText("cart");
        password.setText("");
        click(activity.findViewById(R.id.btnLogin));
        assertEquals(activity.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        click(activity.findViewById(R.id.btnLogin));
        // A wrong password still goes to the server, so the failure toast arrives only after the
        // background task returns.
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.failed)));
        assertFalse(activity.isFinishing());
        // A failed login leaves IS_LOGIN false.
        assertFalse(Prefs.getBoolean(PrefKey.IS_LOGIN.getKey(), false));

        password.setText("pass");
        click(activity.findViewById(R.id.btnLogin));
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Prefs.getBoolean(PrefKey.IS_LOGIN.getKey(), false));
        // Name and address are the server's partner values that UserLoginTask copied into Prefs.
        assertEquals("Cart User", Prefs.getString(PrefKey.NAME.getKey(), ""));
        assertEquals("1 Market Street", Prefs.getString(PrefKey.ADDRESS.getKey(), ""));
        PayTypeList payTypes = new Gson().fromJson(Prefs.getString(PrefKey.PAY_TYPE.getKey(), ""), PayTypeList.class);
        // The pay types are read back from the JSON UserLoginTask stored: two journals, the first
        // with id "1" and name "Cash".
        assertEquals(2, payTypes.getPayTypes().size());
        assertEquals("1", payTypes.getPayTypes().get(0).getId());
        assertEquals("Cash", payTypes.getPayTypes().get(0).getName());
    }

    @Test
    public void offlineLoginShowsNoConnection() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no active network, the click shows the no-connection toast even though both fields
        // are empty, so connectivity is checked before the fields.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.btnLogin));
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userAlreadyLoggedInGoesStraightToMain() {
        // Set before the activity is built, so its startup sees the flag.
        Prefs.putBoolean(PrefKey.IS_LOGIN.getKey(), true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
