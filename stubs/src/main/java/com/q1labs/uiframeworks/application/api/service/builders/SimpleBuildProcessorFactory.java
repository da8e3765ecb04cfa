// Stands in for the app-console host: the build processors of development apps. A development app
// runs on the developer's own machine, so a build only writes records: install makes the definition,
// a host type and the development instance, all CREATING, and starts an install that waits for the
// registration; registration stores the ip and ports on the host type and brings the definition to
// COMPLETE and the instance to RUNNING; upgrade stores the new manifest, ip and ports.
package com.q1labs.uiframeworks.application.api.service.builders;

import com.ibm.si.application.state.ApplicationEnumStatus;
import com.q1labs.core.dao.application.InstalledApplication;
import com.q1labs.core.dao.application.InstalledApplicationHostType;
import com.q1labs.core.dao.application.InstalledApplicationHostTypeProperty;
import com.q1labs.core.dao.application.InstalledApplicationInstance;
import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationFactory;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;
import com.q1labs.uiframeworks.application.api.ApplicationCreationEnumStatus;
import com.q1labs.uiframeworks.application.api.service.InstallManager;
import com.q1labs.uiframeworks.application.api.util.DefaultFileSystemUtils;
import com.q1labs.uiframeworks.application.api.util.IApplicationUtils;
import com.q1labs.uiframeworks.application.api.validation.AbstractValidationFactory;
import com.q1labs.uiframeworks.application.auth.AppAuthUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleBuildProcessorFactory implements IBuildProcessorFactory
{
    private final InstallManager installManager;
    private final IContainerApplicationFactory applicationFactory;

    public SimpleBuildProcessorFactory(InstallManager installManager, DefaultFileSystemUtils fileSystemUtils, IApplicationUtils applicationUtils,
                                       AbstractValidationFactory validationFactory, IContainerApplicationFactory applicationFactory,
                                       AppAuthUtils appAuthUtils)
    {
        this.installManager = installManager;
        this.applicationFactory = applicationFactory;
    }

    @Override
    public IApplicationBuildProcessor createInstallProcessorForDevelopmentApplication(ISessionContext sessionContext, ApplicationManifest manifest)
    {
        return new Processor( () -> {
            requireManifest( manifest );
            String creating = ApplicationCreationEnumStatus.CREATING.toString();
            sessionContext.beginTransaction();
            InstalledApplication definition = new InstalledApplication( creating, manifest );
            definition.update();
            InstalledApplicationHostType hostType = new InstalledApplicationHostType();
            hostType.update();
            InstalledApplicationInstance instance = new InstalledApplicationInstance( definition.getId(), hostType.getId(),
                                                                                      ApplicationEnumStatus.CREATING.toString(), creating );
            instance.update();
            sessionContext.commitTransaction();

            ApplicationBuildContext buildContext = newBuildContext( sessionContext, definition, instance, hostType, manifest );
            installManager.startInstall( buildContext );
            return buildContext;
        } );
    }

    @Override
    public IApplicationBuildProcessor createInstallProcessorForDevelopmentApplicationRegistration(ApplicationBuildContext buildContext, String ip,
                                                                                                  Integer defaultPort, Map<String, Integer> servicePorts)
    {
        return new Processor( () -> {
            ISessionContext sessionContext = buildContext.getSessionContext();
            sessionContext.beginTransaction();
            setAddress( buildContext.getApplicationHostType(), ip, defaultPort, servicePorts );
            setComplete( buildContext.getApplication(), buildContext.getFirstApplicationInstance() );
            sessionContext.commitTransaction();
            installManager.endInstall( buildContext.getInstallManagerId() );
            return buildContext;
        } );
    }

    @Override
    public IApplicationBuildProcessor createUpgradeProcessorForDevelopmentApplication(ISessionContext sessionContext, IContainerApplication definition,
                                                                                      ApplicationManifest manifest, InstalledApplicationHostType hostType,
                                                                                      String ip, Integer defaultPort, Map<String, Integer> servicePorts)
    {
        return new Processor( () -> {
            requireManifest( manifest );
            IContainerApplicationInstance instance = applicationFactory.retrieveDevelopmentApplicationInstanceByAppId( sessionContext, definition.getId() );
            sessionContext.beginTransaction();
            ( (InstalledApplication) definition ).setManifest( manifest );
            setAddress( hostType, ip, defaultPort, servicePorts );
            setComplete( definition, instance );
            sessionContext.commitTransaction();

            return newBuildContext( sessionContext, definition, instance, hostType, manifest );
        } );
    }

    private static ApplicationBuildContext newBuildContext(ISessionContext sessionContext, IContainerApplication definition,
                                                           IContainerApplicationInstance instance, InstalledApplicationHostType hostType,
                                                           ApplicationManifest manifest)
    {
        ApplicationBuildContext buildContext = new ApplicationBuildContext();
        buildContext.setSessionContext( sessionContext );
        buildContext.setApplication( definition );
        buildContext.addApplicationInstance( instance );
        buildContext.setApplicationHostType( hostType );
        buildContext.setAppManifest( manifest );
        buildContext.setInstallManagerId( instance.getId() );
        return buildContext;
    }

    private static void requireManifest(ApplicationManifest manifest) throws InvalidParameterException
    {
        if ( manifest == null )
        {
            throw new InvalidParameterException( "manifest must be supplied in the request" );
        }
    }

    /** Replaces the host type's properties with the ip, the default port and one per service port. */
    private static void setAddress(InstalledApplicationHostType hostType, String ip, Integer defaultPort, Map<String, Integer> servicePorts)
    {
        for ( InstalledApplicationHostTypeProperty property : hostType.getProperties() )
        {
            property.delete();
        }
        List<InstalledApplicationHostTypeProperty> properties = new ArrayList<>();
        properties.add( new InstalledApplicationHostTypeProperty( hostType.getId(), "ip", ip ) );
        properties.add( new InstalledApplicationHostTypeProperty( hostType.getId(), "default_port", String.valueOf( defaultPort ) ) );
        servicePorts.forEach( (service, port) -> properties.add(
                new InstalledApplicationHostTypeProperty( hostType.getId(), "service_port." + service, String.valueOf( port ) ) ) );
        for ( InstalledApplicationHostTypeProperty property : properties )
        {
            property.update();
        }
        hostType.setProperties( properties );
    }

    private static void setComplete(IContainerApplication definition, IContainerApplicationInstance instance)
    {
        definition.setStatus( ApplicationCreationEnumStatus.COMPLETE.toString() );
        definition.update();
        instance.setStatus( ApplicationEnumStatus.RUNNING.toString() );
        instance.setTaskStatus( ApplicationCreationEnumStatus.COMPLETE.toString() );
        instance.update();
    }

    private interface Build
    {
        ApplicationBuildContext run() throws InvalidParameterException;
    }

    private static class Processor implements IApplicationBuildProcessor
    {
        private final Build build;

        Processor(Build build)
        {
            this.build = build;
        }

        @Override
        public ApplicationBuildContext processBuild() throws InvalidParameterException
        {
            return build.run();
        }

        /** Cleanup removes a build's working files; these builds write none, so there is nothing to remove. */
        @Override
        public void triggerCleanup()
        {
        }
    }
}
