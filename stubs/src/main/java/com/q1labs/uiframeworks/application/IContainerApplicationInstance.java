// Stands in for the app-console host: an instance of an application definition.
package com.q1labs.uiframeworks.application;

import com.q1labs.core.dao.application.InstalledApplicationHostType;

import java.util.List;

public interface IContainerApplicationInstance
{
    Long getId();

    IContainerApplication getInstalledApplication();

    InstalledApplicationHostType getHostType();

    String getStatus();

    void setStatus(String status);

    void setTaskStatus(String taskStatus);

    List<String> getErrorMessages();

    void update();

    void delete();
}
