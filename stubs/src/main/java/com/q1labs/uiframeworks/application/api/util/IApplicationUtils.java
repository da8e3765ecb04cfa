// Stands in for the app-console host: puts applications into an error state.
package com.q1labs.uiframeworks.application.api.util;

import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;
import com.q1labs.uiframeworks.application.api.ApplicationCreationEnumStatus;

public interface IApplicationUtils
{
    void setAppToErrorState(IContainerApplication definition, ApplicationCreationEnumStatus status);

    void setAppInstanceToErrorState(IContainerApplicationInstance instance, ApplicationCreationEnumStatus status);
}
