/*
 * Keeps a first-launch flag in the private preferences file named by PREF_NAME; the flag reads
 * true until setIsFirstTimeLaunch stores another value.
 */
package app.quavotec.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    // SharedPref file name
    private static final String PREF_NAME = "QuavoTec";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // Constructor
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every setter call.
        editor = pref.edit();
    }

    public void setIsFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the new value is persisted before this method returns.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
