// Stands in for the app-console host: the statuses of an application's creation, held by a
// definition and by an instance's task.
package com.q1labs.uiframeworks.application.api;

public enum ApplicationCreationEnumStatus
{
    CREATING, COMPLETE, CANCELLED
}
