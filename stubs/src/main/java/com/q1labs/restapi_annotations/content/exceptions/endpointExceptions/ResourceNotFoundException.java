// Stands in for the app-console host: the endpoint error for a request for a resource that does not exist.
package com.q1labs.restapi_annotations.content.exceptions.endpointExceptions;

public class ResourceNotFoundException extends Exception
{
    public ResourceNotFoundException(String message)
    {
        super( message );
    }
}
