// Stands in for the app-console host: an application's manifest, a JSON object.
package com.q1labs.core.dao.application.dto.manifest;

import com.q1labs.uiframeworks.application.api.exception.AppManifestParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationManifest
{
    private final JSONObject json;

    private ApplicationManifest(JSONObject json)
    {
        this.json = json;
    }

    public static ApplicationManifest fromJson(String json) throws AppManifestParseException
    {
        try
        {
            return new ApplicationManifest( new JSONObject( json ) );
        }
        catch ( JSONException e )
        {
            throw new AppManifestParseException( "The manifest is not a JSON object: " + e.getMessage() );
        }
    }

    public String toJson()
    {
        return json.toString();
    }

    /** Sets the manifest's authentication section; null removes it. */
    public void setAuthentication(JSONObject authentication)
    {
        if ( authentication == null )
        {
            json.remove( "authentication" );
        }
        else
        {
            json.put( "authentication", authentication );
        }
    }
}
