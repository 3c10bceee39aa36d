// Stand-in for ActiveAndroid's Application: opens the app database when the process starts.
package com.activeandroid.app;

import com.activeandroid.DatabaseHelper;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper.open(this);
    }
}
