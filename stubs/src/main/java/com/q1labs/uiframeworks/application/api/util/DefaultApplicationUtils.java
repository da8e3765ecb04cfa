// Stands in for the app-console host: a definition in an error state takes the creation status; an
// instance takes status ERROR, the creation status as its task status, and an error message.
package com.q1labs.uiframeworks.application.api.util;

import com.ibm.si.application.state.ApplicationEnumStatus;
import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;
import com.q1labs.uiframeworks.application.api.ApplicationCreationEnumStatus;

public class DefaultApplicationUtils implements IApplicationUtils
{
    private static final DefaultApplicationUtils instance = new DefaultApplicationUtils();

    public static IApplicationUtils getInstance()
    {
        return instance;
    }

    @Override
    public void setAppToErrorState(IContainerApplication definition, ApplicationCreationEnumStatus status)
    {
        definition.setStatus( status.toString() );
        definition.update();
    }

    @Override
    public void setAppInstanceToErrorState(IContainerApplicationInstance instance, ApplicationCreationEnumStatus status)
    {
        instance.setStatus( ApplicationEnumStatus.ERROR.toString() );
        instance.setTaskStatus( status.toString() );
        instance.getErrorMessages().add( "Install ended with status " + status );
        instance.update();
    }
}
