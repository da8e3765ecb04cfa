// Stands in for the app-console host: a failure of its session framework.
package com.q1labs.frameworks.exceptions;

public class FrameworksException extends Exception
{
    public FrameworksException(String message)
    {
        super( message );
    }
}
