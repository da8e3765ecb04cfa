// Stands in for the app-console host: the endpoint error for a request that carries a bad or missing parameter.
package com.q1labs.restapi_annotations.content.exceptions.endpointExceptions;

public class InvalidParameterException extends Exception
{
    public InvalidParameterException(String message)
    {
        super( message );
    }
}
