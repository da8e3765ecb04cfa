// Stands in for the app-console host: the deletion processor of development apps. A development app
// runs on the developer's own machine, so the host holds only its install: the processor ends it,
// and fails when it was still in progress (an install is to be cancelled before its app is deleted).
package com.q1labs.uiframeworks.application.api.service.deletion;

import com.q1labs.uiframeworks.application.api.service.InstallManager;

public class DefaultDeletionProcessorFactory
{
    public IApplicationDeletionProcessor getDevelopmentDeletionProcessor()
    {
        return (sessionContext, definition, instance) -> {
            if ( InstallManager.getInstance().endInstall( instance.getId() ) )
            {
                throw new IllegalStateException( String.format( "The install of instance %d was still in progress", instance.getId() ) );
            }
        };
    }
}
