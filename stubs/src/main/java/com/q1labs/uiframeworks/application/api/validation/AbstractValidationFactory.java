// Stands in for the app-console host: hands out validation handlers by kind.
package com.q1labs.uiframeworks.application.api.validation;

public abstract class AbstractValidationFactory
{
    public abstract IValidationHandler getValidationHandler(ValidationHandlerEnum type);
}
