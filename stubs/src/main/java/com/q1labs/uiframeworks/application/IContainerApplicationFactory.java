// Stands in for the app-console host: reads application definitions and instances.
package com.q1labs.uiframeworks.application;

import com.q1labs.frameworks.session.ISessionContext;

import java.util.List;

public interface IContainerApplicationFactory
{
    IContainerApplication retrieveContainerApplication(ISessionContext sessionContext, long definitionId);

    IContainerApplicationInstance retrieveDevelopmentApplicationInstanceByAppId(ISessionContext sessionContext, long definitionId);

    List<IContainerApplicationInstance> retrieveDevelopmentApplicationInstances(ISessionContext sessionContext);
}
