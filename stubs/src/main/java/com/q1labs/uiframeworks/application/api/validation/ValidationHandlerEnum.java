// Stands in for the app-console host: the kinds of validation an endpoint can ask for.
package com.q1labs.uiframeworks.application.api.validation;

public enum ValidationHandlerEnum
{
    IP_FORMAT, DEFINITION_COMPLETE_STATUS
}
