// Stands in for the app-console host: an application definition.
package com.q1labs.uiframeworks.application;

import org.json.JSONObject;

public interface IContainerApplication
{
    Long getId();

    String getStatus();

    void setStatus(String status);

    JSONObject getManifest();

    void update();

    void delete();
}
