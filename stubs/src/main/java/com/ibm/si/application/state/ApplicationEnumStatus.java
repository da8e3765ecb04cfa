// Stands in for the app-console host: the statuses of an application instance.
package com.ibm.si.application.state;

public enum ApplicationEnumStatus
{
    CREATING, RUNNING, DELETING, ERROR;

    /** The status named by the string, or null for a name that is no status. */
    public static ApplicationEnumStatus getEnum(String status)
    {
        for ( ApplicationEnumStatus value : values() )
        {
            if ( value.name().equals( status ) )
            {
                return value;
            }
        }
        return null;
    }

    /** An instance still being created has an install in progress. */
    public boolean isInstallingState()
    {
        return this == CREATING;
    }
}
