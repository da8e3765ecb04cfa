// Stands in for the app-console host: what one build of an application works on.
package com.q1labs.uiframeworks.application.api.service.builders;

import com.q1labs.core.dao.application.InstalledApplicationHostType;
import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;

import java.util.ArrayList;
import java.util.List;

public class ApplicationBuildContext
{
    private ISessionContext sessionContext;
    private IContainerApplication application;
    private final List<IContainerApplicationInstance> instances = new ArrayList<>();
    private InstalledApplicationHostType applicationHostType;
    private ApplicationManifest appManifest;
    private Long installManagerId;

    public ISessionContext getSessionContext()
    {
        return sessionContext;
    }

    public void setSessionContext(ISessionContext sessionContext)
    {
        this.sessionContext = sessionContext;
    }

    public IContainerApplication getApplication()
    {
        return application;
    }

    public void setApplication(IContainerApplication application)
    {
        this.application = application;
    }

    public void addApplicationInstance(IContainerApplicationInstance instance)
    {
        instances.add( instance );
    }

    public IContainerApplicationInstance getFirstApplicationInstance()
    {
        return instances.isEmpty() ? null : instances.get( 0 );
    }

    public InstalledApplicationHostType getApplicationHostType()
    {
        return applicationHostType;
    }

    public void setApplicationHostType(InstalledApplicationHostType applicationHostType)
    {
        this.applicationHostType = applicationHostType;
    }

    public void setAppManifest(ApplicationManifest appManifest)
    {
        this.appManifest = appManifest;
    }

    public Long getInstallManagerId()
    {
        return installManagerId;
    }

    public void setInstallManagerId(Long installManagerId)
    {
        this.installManagerId = installManagerId;
    }
}
