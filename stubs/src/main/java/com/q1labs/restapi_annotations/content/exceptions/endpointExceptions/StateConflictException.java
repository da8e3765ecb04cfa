// Stands in for the app-console host: the endpoint error for a request the resource's current state does not allow.
package com.q1labs.restapi_annotations.content.exceptions.endpointExceptions;

public class StateConflictException extends Exception
{
    public StateConflictException(String message)
    {
        super( message );
    }
}
