// Stands in for the app-console host: the services it hands to an endpoint method.
package com.ibm.si.restapi_annotations.content.framework_services;

public interface IFrameworkServices
{
    void setSuccessResponseCode(int code);
}
