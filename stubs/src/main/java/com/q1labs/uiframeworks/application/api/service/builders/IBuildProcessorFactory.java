// Stands in for the app-console host: makes the build processors of development apps.
package com.q1labs.uiframeworks.application.api.service.builders;

import com.q1labs.core.dao.application.InstalledApplicationHostType;
import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.uiframeworks.application.IContainerApplication;

import java.util.Map;

public interface IBuildProcessorFactory
{
    IApplicationBuildProcessor createInstallProcessorForDevelopmentApplication(ISessionContext sessionContext, ApplicationManifest manifest);

    IApplicationBuildProcessor createInstallProcessorForDevelopmentApplicationRegistration(ApplicationBuildContext buildContext, String ip,
                                                                                           Integer defaultPort, Map<String, Integer> servicePorts);

    IApplicationBuildProcessor createUpgradeProcessorForDevelopmentApplication(ISessionContext sessionContext, IContainerApplication definition,
                                                                               ApplicationManifest manifest, InstalledApplicationHostType hostType,
                                                                               String ip, Integer defaultPort, Map<String, Integer> servicePorts);
}
