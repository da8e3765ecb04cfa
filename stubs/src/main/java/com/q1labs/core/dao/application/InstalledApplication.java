// Stands in for the app-console host: an application definition row, holding its status and the
// JSON of its manifest.
package com.q1labs.core.dao.application;

import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.uiframeworks.application.IContainerApplication;
import org.json.JSONObject;

public class InstalledApplication extends StoredRecord implements IContainerApplication
{
    private String status;
    private String manifestJson;

    public InstalledApplication(String status, ApplicationManifest manifest)
    {
        this.status = status;
        setManifest( manifest );
    }

    @Override
    public String getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(String status)
    {
        this.status = status;
    }

    @Override
    public JSONObject getManifest()
    {
        return new JSONObject( manifestJson );
    }

    public void setManifest(ApplicationManifest manifest)
    {
        this.manifestJson = manifest.toJson();
    }
}
