/*
 * Creates, registers, lists, fetches, updates and deletes development container apps, each treated
 * as a pair of an application definition and its development instance. Create, register and update
 * each get a build processor from a new SimpleBuildProcessorFactory, call processBuild and then
 * triggerCleanup, and wrap the first instance of the resulting build context in a response DTO.
 * Lookups by definition id go through getDevelopmentApp, which opens its own database read only
 * when the session has no transaction. Delete works in stages: it cancels a running install, marks
 * both records DELETING in one transaction, then removes handlers' items, host type and records in
 * a second transaction.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.service;

import com.ibm.si.application.state.ApplicationEnumStatus;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppRequestDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppResponseDTO;
import com.q1labs.core.dao.application.InstalledApplicationHostType;
import com.q1labs.core.dao.application.InstalledApplicationHostTypeProperty;
import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.core.shared.util.AuditUtils;
import com.q1labs.frameworks.exceptions.FrameworksException;
import com.q1labs.frameworks.logging.ILogger;
import com.q1labs.frameworks.logging.LoggerFactory;
import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ResourceNotFoundException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ServerProcessingException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.StateConflictException;
import com.q1labs.uiframeworks.application.DefaultContainerApplicationFactory;
import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationFactory;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;
import com.q1labs.uiframeworks.application.api.ApplicationCreationEnumStatus;
import com.q1labs.uiframeworks.application.api.exception.AppDefinitionNotFoundException;
import com.q1labs.uiframeworks.application.api.exception.AppManifestParseException;
import com.q1labs.uiframeworks.application.api.service.ApplicationServiceException;
import com.q1labs.uiframeworks.application.api.service.InstallManager;
import com.q1labs.uiframeworks.application.api.service.builders.ApplicationBuildContext;
import com.q1labs.uiframeworks.application.api.service.builders.IApplicationBuildProcessor;
import com.q1labs.uiframeworks.application.api.service.builders.IBuildProcessorFactory;
import com.q1labs.uiframeworks.application.api.service.builders.SimpleBuildProcessorFactory;
import com.q1labs.uiframeworks.application.api.service.deletion.DefaultDeletionProcessorFactory;
import com.q1labs.uiframeworks.application.api.service.deletion.IApplicationDeletionProcessor;
import com.q1labs.uiframeworks.application.api.util.DefaultApplicationUtils;
import com.q1labs.uiframeworks.application.api.util.DefaultFileSystemUtils;
import com.q1labs.uiframeworks.application.api.util.IApplicationUtils;
import com.q1labs.uiframeworks.application.api.validation.AbstractValidationFactory;
import com.q1labs.uiframeworks.application.api.validation.SimpleValidationFactory;
import com.q1labs.uiframeworks.application.api.validation.ValidationHandlerEnum;
import com.q1labs.uiframeworks.application.auth.AppAuthUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DevelopmentAppAPIService implements IDevelopmentAppAPIService
{
  /**
   * Every debug call in this class is guarded by isDebugEnabled, so nothing is sent to the logger
   * when debug is off.
   */
  private static final ILogger logger = LoggerFactory.getLogger( DevelopmentAppAPIService.class );

  /**
   * Used for every definition and instance lookup here, and also handed to each build processor
   * factory, so lookups and builds go through the same factory object.
   */
  private final IContainerApplicationFactory applicationFactory = new DefaultContainerApplicationFactory();
  /**
   * Shared by performValidation and by every build processor factory this service creates.
   */
  private final AbstractValidationFactory validationFactory = new SimpleValidationFactory();

  /**
   * Unlike register and update, this path does not run validateRequest, so ip and default port are
   * not checked here. The audit entry uses the definition id read back from the response DTO.
   */
  @Override
  public DevelopmentAppResponseDTO createDevelopmentApp(ISessionContext sessionContext, DevelopmentAppRequestDTO requestDTO) throws ServerProcessingException, InvalidParameterException, StateConflictException, ResourceNotFoundException
  {
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "createDevelopmentApp: requestDTO=%s", requestDTO );
    }

    // Runs before getManifest below, so the install processor receives the manifest as it stands
    // after removeManifestAuthentication.
    requestDTO.removeManifestAuthentication();

    IApplicationBuildProcessor buildProcessor = createBuildProcessorFactory().createInstallProcessorForDevelopmentApplication( sessionContext, requestDTO.getManifest() );
    ApplicationBuildContext buildContext = buildProcessor.processBuild();
    // Cleanup runs only after a successful processBuild; if processBuild throws, this line is not
    // reached.
    buildProcessor.triggerCleanup();
    // The response describes only the first instance in the build context.
    DevelopmentAppResponseDTO responseDTO = new DevelopmentAppResponseDTO( buildContext.getFirstApplicationInstance() );
    AuditUtils.log( AuditUtils.Configuration.ApplicationDefinition.ApplicationDefinitionCreate.class,
                    String.format( "Created development application with ID %d", responseDTO.getDefinitionId() ) );

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "createDevelopmentApp: returning DTO %s", responseDTO );
    }

    return responseDTO;
  }

  /**
   * The lookup comes first, so an unknown definition id fails with not-found before the request
   * body is validated; then ip and default port are checked, then the instance status.
   */
  @Override
  public DevelopmentAppResponseDTO registerDevelopmentApp(ISessionContext sessionContext, Integer definitionId, DevelopmentAppRequestDTO requestDTO) throws ServerProcessingException, InvalidParameterException, StateConflictException, ResourceNotFoundException
  {
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "registerDevelopmentApp: definitionId=%d requestDTO=%s", definitionId, requestDTO );
    }

    DevelopmentApp app = getDevelopmentApp( sessionContext, definitionId );
    validateRequest( requestDTO );

    String instanceStatus = app.getInstance().getStatus();
    // Only an exact match with the string form of CREATING passes; an instance in any other
    // status, for example one already registered or DELETING, gets a StateConflictException.
    if ( !instanceStatus.equals( ApplicationEnumStatus.CREATING.toString() ) )
    {
      throw new StateConflictException(
              String.format( "Development app has status %s, but registering requires status CREATING",
                             instanceStatus )
      );
    }
    // Registration is a separate call from creation, so the build context is rebuilt from the
    // stored definition and instance instead of reusing the one produced at creation.
    ApplicationBuildContext buildContext = manufactureBuildContext( sessionContext, app );
    IApplicationBuildProcessor buildProcessor = createBuildProcessorFactory()
            .createInstallProcessorForDevelopmentApplicationRegistration( buildContext,
                                                                          requestDTO.getIp(),
                                                                          requestDTO.getDefaultPort(),
                                                                          requestDTO.getServicePortsHashMap() );
    // The processor returns the context it built, and the response is taken from that one rather
    // than the context passed in.
    buildContext = buildProcessor.processBuild();
    buildProcessor.triggerCleanup();

    DevelopmentAppResponseDTO responseDTO = new DevelopmentAppResponseDTO( buildContext.getFirstApplicationInstance() );

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "registerDevelopmentApp: returning DTO %s", responseDTO );
    }

    return responseDTO;
  }

  /**
   * Fills a fresh build context with the session, the definition, the single development instance,
   * that instance's host type, the manifest parsed from the definition's stored JSON, and the
   * instance id as install manager id. A stored manifest that fails to parse raises
   * AppManifestParseException.
   */
  private ApplicationBuildContext manufactureBuildContext(ISessionContext sessionContext, DevelopmentApp app)
          throws AppManifestParseException
  {
    IContainerApplicationInstance instance = app.getInstance();
    IContainerApplication definition = app.getDefinition();

    ApplicationBuildContext buildContext = new ApplicationBuildContext();
    buildContext.setSessionContext( sessionContext );
    buildContext.setApplication( definition );
    buildContext.addApplicationInstance( instance );
    buildContext.setApplicationHostType( instance.getHostType() );
    // The stored manifest object is turned back into a JSON string and parsed into an
    // ApplicationManifest.
    buildContext.setAppManifest( ApplicationManifest.fromJson( definition.getManifest().toString() ) );
    // The instance id is also what cancelAppInstall passes to InstallManager.requestCancel.
    buildContext.setInstallManagerId( instance.getId() );
    return buildContext;
  }

  /**
   * Read-only: the response is built from the instance alone, after getDevelopmentApp has
   * confirmed that both definition and instance exist.
   */
  @Override
  public DevelopmentAppResponseDTO retrieveDevelopmentApp(ISessionContext sessionContext, Integer definitionId) throws ServerProcessingException, ResourceNotFoundException
  {
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "retrieveDevelopmentApp: definitionId=%d", definitionId );
    }

    DevelopmentApp app = getDevelopmentApp( sessionContext, definitionId );
    DevelopmentAppResponseDTO responseDTO = new DevelopmentAppResponseDTO( app.getInstance() );

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "retrieveDevelopmentApp: returning DTO %s", responseDTO.toString() );
    }

    return responseDTO;

  }

  @Override
  public Collection<DevelopmentAppResponseDTO> retrieveDevelopmentApps(ISessionContext sessionContext) throws ServerProcessingException
  {
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "retrieveDevelopmentApps: retrieving all development applications" );
    }

    List<IContainerApplicationInstance> instances;
    try {
      instances = applicationFactory.retrieveDevelopmentApplicationInstances( sessionContext );
    }
    catch ( NoSuchMethodError e )
    {
      // The installed platform's factory lacks development app support
      throw new ServerProcessingException( "Development apps are not supported in this QRadar version" );
    }
    // One DTO per instance, kept in the order the factory returned them; an empty list yields an
    // empty collection.
    Collection<DevelopmentAppResponseDTO> responseDTOs = new ArrayList<>( instances.size() );
    for ( IContainerApplicationInstance instance : instances )
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "retrieveDevelopmentApps: processing instance %d", instance.getId() );
      }
      responseDTOs.add( new DevelopmentAppResponseDTO( instance ) );
    }

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "retrieveDevelopmentApps: returning [%d] development apps", responseDTOs.size() );
    }

    return responseDTOs;
  }

  /**
   * Steps run in order: look up, strip manifest authentication, require ip and default port, then
   * require the definition to pass the complete-status validation before any upgrade work starts.
   */
  @Override
  public DevelopmentAppResponseDTO updateDevelopmentApp(ISessionContext sessionContext, Integer definitionId, DevelopmentAppRequestDTO requestDTO) throws ServerProcessingException, ResourceNotFoundException, InvalidParameterException, StateConflictException
  {
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "updateDevelopmentApp: definitionId=%d requestDTO=%s", definitionId, requestDTO );
    }

    DevelopmentApp app = getDevelopmentApp( sessionContext, definitionId );
    requestDTO.removeManifestAuthentication();
    validateRequest( requestDTO );

    // The handler chosen by the enum decides what counts as complete; a failing status ends the
    // call with one of the declared exceptions.
    performValidation( ValidationHandlerEnum.DEFINITION_COMPLETE_STATUS, app.getDefinition().getStatus() );
    // The upgrade keeps the host type of the existing instance rather than taking one from the
    // request.
    InstalledApplicationHostType hostType = app.getInstance().getHostType();

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "updateDevelopmentApp: hostType=%s", hostType );
    }

    IApplicationBuildProcessor upgradeDefinitionProcessor
            = createBuildProcessorFactory().createUpgradeProcessorForDevelopmentApplication( sessionContext,
                                                                                             app.getDefinition(),
                                                                                             requestDTO.getManifest(),
                                                                                             hostType,
                                                                                             requestDTO.getIp(),
                                                                                             requestDTO.getDefaultPort(),
                                                                                             requestDTO.getServicePortsHashMap() );

    ApplicationBuildContext buildContext = upgradeDefinitionProcessor.processBuild();
    upgradeDefinitionProcessor.triggerCleanup();
    DevelopmentAppResponseDTO responseDTO = new DevelopmentAppResponseDTO( buildContext.getFirstApplicationInstance() );
    AuditUtils.log( AuditUtils.Configuration.ApplicationDefinition.ApplicationDefinitionUpgrade.class,
                    String.format( "Updated development application with ID %d", responseDTO.getDefinitionId() ) );

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "updateDevelopmentApp: returning DTO %s", responseDTO.toString() );
    }

    return responseDTO;
  }

  /**
   * Any failure before deleteAppComponents leaves the records in place; after
   * setDevelopmentAppDeleting they stay marked DELETING if a later step throws.
   */
  @Override
  public void deleteDevelopmentApp(ISessionContext sessionContext, Integer definitionId) throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException
  {
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "deleteDevelopmentApp: definitionId=%d", definitionId );
    }

    DevelopmentApp app = getDevelopmentApp( sessionContext, definitionId );

    // An install still in progress is cancelled first, so it is stopped before its records are
    // marked and removed.
    if ( ApplicationEnumStatus.getEnum( app.getInstance().getStatus() ).isInstallingState() )
    {
      cancelAppInstall( sessionContext, app );
    }

    // Committed in its own transaction, so the DELETING status is stored before component removal
    // begins.
    setDevelopmentAppDeleting( sessionContext, app );

    // Passes only the id, and deleteAppComponents looks the app up again inside its own
    // transaction.
    deleteAppComponents( sessionContext, definitionId );
    AuditUtils.log( AuditUtils.Configuration.ApplicationDefinition.ApplicationDefinitionDelete.class,
                    String.format( "Deleted development application with ID %d", definitionId ) );

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "deleteDevelopmentApp: app with definitionId=%d deleted successfully", definitionId );
    }

  }

  /**
   * Takes a long, so callers passing an Integer unbox it; a null definitionId throws
   * NullPointerException before this method runs.
   */
  private DevelopmentApp getDevelopmentApp(ISessionContext sessionContext, long definitionId) throws AppDefinitionNotFoundException
  {
    // A read is opened here only when the caller holds no transaction, and the same flag decides
    // whether it is closed below.
    boolean transactionRequired = !sessionContext.isInTransaction();
    if ( transactionRequired )
    {
      try
      {
        sessionContext.beginDatabaseRead();
      }
      catch ( FrameworksException ex )
      {
        // A failure to begin the read is only logged; the lookups below still run.
        logger.error( "An error occurred while beginning database read.", ex );
      }
    }

    IContainerApplication definition = applicationFactory.retrieveContainerApplication( sessionContext, definitionId );
    IContainerApplicationInstance instance = applicationFactory.retrieveDevelopmentApplicationInstanceByAppId(
            sessionContext,
            definitionId );

    // Not reached if either retrieve call above throws, so in that case the read this method began
    // stays open.
    if ( transactionRequired )
    {
      sessionContext.endDatabaseRead();
    }

    // Both records must exist: a definition with no development instance, such as an ordinary
    // installed app, is reported as not found just like an unknown id.
    if ( definition == null || instance == null )
    {
      throw new AppDefinitionNotFoundException( String.format( "Could not locate application definition with id [%d]",
                                                               definitionId ) );
    }
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "getDevelopmentApp: instanceId=%d", instance.getId() );
    }
    return new DevelopmentApp( definition, instance );
  }

  /**
   * Ip is required and then format-checked, and default port is required; service ports are not
   * checked here. A null ip fails before any format validation runs.
   */
  private void validateRequest(DevelopmentAppRequestDTO requestDTO) throws InvalidParameterException, StateConflictException, ServerProcessingException
  {
    if ( requestDTO.getIp() == null )
    {
      throw new InvalidParameterException( "ip must be supplied in the request" );
    }
    performValidation( ValidationHandlerEnum.IP_FORMAT, requestDTO.getIp() );
    if ( requestDTO.getDefaultPort() == null )
    {
      throw new InvalidParameterException( "default_port must be supplied in the request" );
    }
  }

  /**
   * Looks up the handler for the enum value and passes the target to it; whatever the handler
   * throws goes straight to the caller.
   */
  private void performValidation(ValidationHandlerEnum validationHandlerType, Object validationTarget) throws InvalidParameterException, StateConflictException, ServerProcessingException
  {
    validationFactory.getValidationHandler( validationHandlerType ).validate( validationTarget );
  }

  /**
   * A new factory is built on every call, wired with the InstallManager, file system, application
   * and auth singletons plus this service's validation and application factories.
   */
  private IBuildProcessorFactory createBuildProcessorFactory()
  {
    return new SimpleBuildProcessorFactory( InstallManager.getInstance(),
                                            DefaultFileSystemUtils.getInstance(),
                                            DefaultApplicationUtils.getInstance(),
                                            validationFactory,
                                            applicationFactory,
                                            AppAuthUtils.getInstance() );
  }

  /**
   * Asks InstallManager to cancel by instance id. Only when that request throws
   * ApplicationServiceException does it force the cancel by setting both definition and instance
   * to an error state with CANCELLED, in a single transaction.
   */
  private void cancelAppInstall(ISessionContext sessionContext, DevelopmentApp app) throws InvalidParameterException, StateConflictException, ServerProcessingException
  {
    IContainerApplicationInstance instance = app.getInstance();

    if ( logger.isDebugEnabled() )
    {
      logger.debug( "cancelAppInstall: instanceId=%d", instance.getId() );
    }

    boolean forceCancel = false;
    try
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "cancelAppInstall: requesting cancel via installManager" );
      }
      InstallManager.getInstance().requestCancel( instance.getId() );
    }
    catch ( ApplicationServiceException ex )
    {
      forceCancel = true;
    }

    if ( forceCancel )
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "cancelAppInstall: performing forced cancel for app %d", instance.getId() );
      }

      IApplicationUtils appUtils = DefaultApplicationUtils.getInstance();
      sessionContext.beginTransaction();
      appUtils.setAppToErrorState( app.getDefinition(), ApplicationCreationEnumStatus.CANCELLED );
      appUtils.setAppInstanceToErrorState( instance, ApplicationCreationEnumStatus.CANCELLED );
      sessionContext.commitTransaction();
    }
  }

  /**
   * Definition status, instance status and instance task status all become DELETING, and both
   * updates are committed together in one transaction.
   */
  private void setDevelopmentAppDeleting(ISessionContext sessionContext, DevelopmentApp app)
  {
    String status = ApplicationEnumStatus.DELETING.toString();
    sessionContext.beginTransaction();
    app.getDefinition().setStatus( status );
    app.getDefinition().update();
    app.getInstance().setStatus( status );
    app.getInstance().setTaskStatus( status );
    app.getInstance().update();
    sessionContext.commitTransaction();
  }

  /**
   * Inside one transaction it reloads the app, runs the development deletion handlers, then
   * deletes the instance, the host type's properties, the host type and the definition. A handler
   * failure is logged and recorded rather than thrown, so the records are still removed and
   * committed; the error is reported afterwards.
   */
  private void deleteAppComponents(ISessionContext sessionContext, long definitionId) throws AppDefinitionNotFoundException, ServerProcessingException
  {
    sessionContext.beginTransaction();
    DevelopmentApp app = getDevelopmentApp( sessionContext, definitionId );
    IContainerApplication definition = app.getDefinition();
    IContainerApplicationInstance instance = app.getInstance();
    boolean deleteErrorOccurred = false;
    // Handler exceptions of any type are caught below, so one failing handler does not stop
    // removal of the records.
    IApplicationDeletionProcessor deletionProcessor = new DefaultDeletionProcessorFactory().getDevelopmentDeletionProcessor();
    try
    {
      deletionProcessor.processHandlers( sessionContext, definition, instance );
    }
    catch ( Exception e )
    {
      logger.error( "Failed to delete all items for development app definition %d: %s", definitionId, e.getMessage() );
      deleteErrorOccurred = true;
    }
    instance.delete();
    InstalledApplicationHostType hostType = instance.getHostType();
    if ( hostType != null )
    {
      // Each property is deleted on its own and the list is then replaced by an empty one before
      // the host type itself is deleted.
      for ( InstalledApplicationHostTypeProperty property : hostType.getProperties() )
      {
        property.delete();
      }
      hostType.setProperties( new ArrayList<InstalledApplicationHostTypeProperty>() );
      hostType.delete();
    }
    definition.delete();
    sessionContext.commitTransaction();
    // Thrown only after the commit, so the removals above are kept even when the caller receives
    // an error.
    if ( deleteErrorOccurred )
    {
      throw new ServerProcessingException( String.format( "An error occurred while deleting development app definition %d. See server logs for more details.",
                                                          definitionId ) );
    }
  }
}
