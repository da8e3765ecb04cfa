// Stands in for the app-console host: removes what an application holds on the host, short of its
// records.
package com.q1labs.uiframeworks.application.api.service.deletion;

import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;

public interface IApplicationDeletionProcessor
{
    void processHandlers(ISessionContext sessionContext, IContainerApplication definition, IContainerApplicationInstance instance);
}
