// Stands in for the app-console host: keeps the installs in progress, each under its install
// manager id (a development app's instance id). A development app's install starts when the app is
// created and waits there until the app is registered, cancelled or deleted.
package com.q1labs.uiframeworks.application.api.service;

import com.q1labs.uiframeworks.application.api.ApplicationCreationEnumStatus;
import com.q1labs.uiframeworks.application.api.service.builders.ApplicationBuildContext;
import com.q1labs.uiframeworks.application.api.util.DefaultApplicationUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallManager
{
    private static final InstallManager instance = new InstallManager();

    private final Map<Long, ApplicationBuildContext> installs = new ConcurrentHashMap<>();

    public static InstallManager getInstance()
    {
        return instance;
    }

    public void startInstall(ApplicationBuildContext buildContext)
    {
        installs.put( buildContext.getInstallManagerId(), buildContext );
    }

    /** Ends the install with the id, telling whether one was in progress. */
    public boolean endInstall(Long installManagerId)
    {
        return installs.remove( installManagerId ) != null;
    }

    /** Cancels the install in progress, leaving its definition and instance CANCELLED. */
    public void requestCancel(Long installManagerId) throws ApplicationServiceException
    {
        ApplicationBuildContext buildContext = installs.remove( installManagerId );
        if ( buildContext == null )
        {
            throw new ApplicationServiceException( String.format( "No install in progress with id %d", installManagerId ) );
        }
        DefaultApplicationUtils.getInstance().setAppToErrorState( buildContext.getApplication(), ApplicationCreationEnumStatus.CANCELLED );
        DefaultApplicationUtils.getInstance().setAppInstanceToErrorState( buildContext.getFirstApplicationInstance(), ApplicationCreationEnumStatus.CANCELLED );
    }
}
