// Stands in for the app-console host: one build of an application (install, registration or upgrade).
package com.q1labs.uiframeworks.application.api.service.builders;

import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;

public interface IApplicationBuildProcessor
{
    ApplicationBuildContext processBuild() throws InvalidParameterException;

    void triggerCleanup();
}
