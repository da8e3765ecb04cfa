// Stands in for the app-console host: its framework services, holding the success code an
// endpoint sets (200 unless the endpoint sets another).
package com.ibm.si.restapi_annotations.content.framework_services;

public class FrameworkServices implements IFrameworkServices
{
    private int successResponseCode = 200;

    @Override
    public void setSuccessResponseCode(int code)
    {
        successResponseCode = code;
    }

    public int getSuccessResponseCode()
    {
        return successResponseCode;
    }
}
