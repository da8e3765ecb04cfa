// Stands in for the app-console host: a request its application services cannot carry out.
package com.q1labs.uiframeworks.application.api.service;

public class ApplicationServiceException extends Exception
{
    public ApplicationServiceException(String message)
    {
        super( message );
    }
}
