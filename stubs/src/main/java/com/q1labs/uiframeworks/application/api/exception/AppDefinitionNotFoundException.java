// Stands in for the app-console host: no application definition has the id asked for.
package com.q1labs.uiframeworks.application.api.exception;

import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ResourceNotFoundException;

public class AppDefinitionNotFoundException extends ResourceNotFoundException
{
    public AppDefinitionNotFoundException(String message)
    {
        super( message );
    }
}
