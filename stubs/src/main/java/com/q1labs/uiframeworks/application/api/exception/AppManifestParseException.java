// Stands in for the app-console host: a manifest that does not parse.
package com.q1labs.uiframeworks.application.api.exception;

import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;

public class AppManifestParseException extends InvalidParameterException
{
    public AppManifestParseException(String message)
    {
        super( message );
    }
}
