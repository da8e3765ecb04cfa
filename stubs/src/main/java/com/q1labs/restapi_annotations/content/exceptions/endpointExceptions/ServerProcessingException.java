// Stands in for the app-console host: the endpoint error for a failure of the server while it handles a request.
package com.q1labs.restapi_annotations.content.exceptions.endpointExceptions;

public class ServerProcessingException extends Exception
{
    public ServerProcessingException(String message)
    {
        super( message );
    }
}
