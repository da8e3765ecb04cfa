// Stands in for the app-console host: an application instance row, tying a definition to the host
// type it runs on, with its status, task status and error messages.
package com.q1labs.core.dao.application;

import com.q1labs.uiframeworks.application.IContainerApplicationInstance;

import java.util.ArrayList;
import java.util.List;

public class InstalledApplicationInstance extends StoredRecord implements IContainerApplicationInstance
{
    private final Long applicationId;
    private final Long hostTypeId;
    private String status;
    private String taskStatus;
    private List<String> errorMessages = new ArrayList<>();

    public InstalledApplicationInstance(Long applicationId, Long hostTypeId, String status, String taskStatus)
    {
        this.applicationId = applicationId;
        this.hostTypeId = hostTypeId;
        this.status = status;
        this.taskStatus = taskStatus;
    }

    @Override
    protected StoredRecord copy()
    {
        InstalledApplicationInstance copy = (InstalledApplicationInstance) super.copy();
        copy.errorMessages = new ArrayList<>( errorMessages );
        return copy;
    }

    public Long getApplicationId()
    {
        return applicationId;
    }

    @Override
    public InstalledApplication getInstalledApplication()
    {
        return find( InstalledApplication.class, applicationId );
    }

    @Override
    public InstalledApplicationHostType getHostType()
    {
        return find( InstalledApplicationHostType.class, hostTypeId );
    }

    @Override
    public String getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(String status)
    {
        this.status = status;
    }

    @Override
    public void setTaskStatus(String taskStatus)
    {
        this.taskStatus = taskStatus;
    }

    @Override
    public List<String> getErrorMessages()
    {
        return errorMessages;
    }
}
