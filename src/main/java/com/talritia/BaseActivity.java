/*
 * A plain Activity subclass that adds nothing to Activity.
 */
package com.talritia;

import android.app.Activity;

public class BaseActivity extends Activity {
}
