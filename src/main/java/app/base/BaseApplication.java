/*
 * Abstract application base on MultiDexApplication; onCreate only calls the superclass.
 */
package app.base;

import androidx.multidex.MultiDexApplication;

public abstract class BaseApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
