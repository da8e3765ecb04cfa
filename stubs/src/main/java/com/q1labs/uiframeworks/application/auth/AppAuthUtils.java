// Stands in for the app-console host: its application auth utilities, which development app builds
// never use.
package com.q1labs.uiframeworks.application.auth;

public class AppAuthUtils
{
    private static final AppAuthUtils instance = new AppAuthUtils();

    public static AppAuthUtils getInstance()
    {
        return instance;
    }
}
