// Stands in for the app-console host: joins an instance's error messages for a response.
package com.ibm.si.application.errors;

import java.util.List;

public class ErrorHelper
{
    /** The messages joined by "; ", or null when there are none. */
    public static String getErrorMessageString(List<String> errorMessages)
    {
        if ( errorMessages == null || errorMessages.isEmpty() )
        {
            return null;
        }
        return String.join( "; ", errorMessages );
    }
}
