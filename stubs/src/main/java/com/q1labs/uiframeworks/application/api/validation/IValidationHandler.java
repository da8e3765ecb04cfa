// Stands in for the app-console host: one validation, throwing when its target fails it.
package com.q1labs.uiframeworks.application.api.validation;

import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ServerProcessingException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.StateConflictException;

public interface IValidationHandler
{
    void validate(Object target) throws InvalidParameterException, StateConflictException, ServerProcessingException;
}
