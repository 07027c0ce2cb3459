package com.talritia;

import app.base.BaseApplication;

// The application named in the manifest: BaseApplication is abstract.
public class GameApplication extends BaseApplication {
}
