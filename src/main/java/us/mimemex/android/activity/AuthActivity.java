/*
 * Bare Activity whose static start(Context) has an empty body.
 */
package us.mimemex.android.activity;

import android.app.Activity;
import android.content.Context;

public class AuthActivity extends Activity {

    public static void start(Context context) {
    }
}
