/*
 * Exercises DevelopmentAppAPI end to end against in-memory application records. Each test builds
 * apps through the create and register helpers, calls one endpoint, then checks the returned DTO
 * and reads the stored definition, instance and host-type rows back through StoredRecord.find.
 * StoredRecord's tables are static, so records from earlier tests remain, while each test gets its
 * own API object, session and framework services. Status goes from CREATING after create to
 * RUNNING after register; register accepts only a CREATING app, and update accepts only a
 * registered one.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.api;

import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppRequestDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppResponseDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppServicePortDTO;
import com.ibm.si.restapi_annotations.content.framework_services.FrameworkServices;
import com.q1labs.core.dao.application.InstalledApplication;
import com.q1labs.core.dao.application.InstalledApplicationInstance;
import com.q1labs.core.dao.application.StoredRecord;
import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.frameworks.session.SessionContext;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ResourceNotFoundException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.StateConflictException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The six endpoints as the host calls them, on the host's stand-in, then the error paths.
 */
class DevelopmentAppAPITest
{
    /**
     * A minimal manifest whose authentication section holds an empty requests list; the create
     * test checks that this section is dropped before storing, and the update test derives a 2.0
     * manifest by replacing the version text.
     */
    private static final String MANIFEST = "{\"name\":\"dev app\",\"version\":\"1.0\",\"authentication\":{\"requests\":[]}}";

    /**
     * JUnit Jupiter makes a new test object per test method by default, so these three objects are
     * never shared between tests.
     */
    private final DevelopmentAppAPI api = new DevelopmentAppAPI();
    private final SessionContext session = new SessionContext();
    private final FrameworkServices services = new FrameworkServices();

    /**
     * Builds a request as the host would pass it: the manifest text is parsed with
     * ApplicationManifest.fromJson, and a null manifest, ip or port stays null, so register calls
     * can carry only the address and the validation test can leave fields out.
     */
    private static DevelopmentAppRequestDTO request(String manifest, String ip, Integer port) throws Exception
    {
        DevelopmentAppRequestDTO request = new DevelopmentAppRequestDTO();
        request.setManifest( manifest == null ? null : ApplicationManifest.fromJson( manifest ) );
        request.setIp( ip );
        request.setDefaultPort( port );
        return request;
    }

    /**
     * Creates the standard app and returns its definition id as an int, the form the per-app
     * endpoints take; the app is left CREATING.
     */
    private int create() throws Exception
    {
        return api.createDevelopmentApp( services, session, request( MANIFEST, null, null ) ).getDefinitionId().intValue();
    }

    private int createAndRegister() throws Exception
    {
        int id = create();
        api.registerDevelopmentApp( services, session, id, request( null, "10.0.0.5", 5000 ) );
        return id;
    }

    private static String hostProperties(long instanceId)
    {
        return StoredRecord.find( InstalledApplicationInstance.class, instanceId ).getHostType().getProperties().toString();
    }

    @Test
    void createMakesDefinitionAndInstanceCreatingWithoutAuthentication() throws Exception
    {
        DevelopmentAppResponseDTO created = api.createDevelopmentApp( services, session, request( MANIFEST, null, null ) );

        assertNotNull( created.getDefinitionId() );
        assertNotNull( created.getInstanceId() );
        assertEquals( "CREATING", created.getStatus() );
        assertNull( created.getErrors() );
        JSONObject stored = StoredRecord.find( InstalledApplication.class, created.getDefinitionId() ).getManifest();
        assertEquals( "dev app", stored.getString( "name" ) );
        // The stored manifest keeps its name but has lost its authentication section.
        assertFalse( stored.has( "authentication" ) );
    }

    @Test
    void registerStoresAddressAndRunsTheApp() throws Exception
    {
        int id = create();
        DevelopmentAppRequestDTO request = request( null, "10.0.0.5", 5000 );
        DevelopmentAppServicePortDTO servicePort = new DevelopmentAppServicePortDTO();
        servicePort.setService( "api" );
        servicePort.setPort( 5001 );
        request.setServicePorts( List.of( servicePort ) );

        DevelopmentAppResponseDTO registered = api.registerDevelopmentApp( services, session, id, request );

        assertEquals( id, registered.getDefinitionId().intValue() );
        assertEquals( "RUNNING", registered.getStatus() );
        // Property rows come back in id order, so this string also fixes the write order: ip,
        // default_port, then one service_port.<name> row per service port.
        assertEquals( "[ip=10.0.0.5, default_port=5000, service_port.api=5001]", hostProperties( registered.getInstanceId() ) );
    }

    @Test
    void retrieveGivesTheStoredApp() throws Exception
    {
        int id = createAndRegister();

        DevelopmentAppResponseDTO app = api.retrieveDevelopmentApp( services, session, id );

        assertEquals( id, app.getDefinitionId().intValue() );
        assertEquals( "RUNNING", app.getStatus() );
        // Retrieve must leave no transaction open on the session that later calls reuse.
        assertFalse( session.isInTransaction() );
    }

    @Test
    void retrieveAllListsEveryDevelopmentApp() throws Exception
    {
        int first = create();
        int second = createAndRegister();

        Collection<DevelopmentAppResponseDTO> apps = api.retrieveAllDevelopmentApps( session );

        List<Long> ids = apps.stream().map( DevelopmentAppResponseDTO::getDefinitionId ).collect( Collectors.toList() );
        // The checks test containment, not equality, because the static tables still hold apps
        // from earlier tests; the first app is still CREATING, so the list also includes apps that
        // were never registered.
        assertTrue( ids.contains( (long) first ) );
        assertTrue( ids.contains( (long) second ) );
    }

    @Test
    void updateUpgradesManifestAndAddressOnTheSameInstance() throws Exception
    {
        int id = createAndRegister();
        // The instance id is taken before the update so the test can prove that the update keeps
        // the same instance.
        long instanceId = api.retrieveDevelopmentApp( services, session, id ).getInstanceId();
        String manifest = MANIFEST.replace( "1.0", "2.0" );

        DevelopmentAppResponseDTO updated = api.updateDevelopmentApp( session, id, request( manifest, "10.0.0.6", 6000 ) );

        assertEquals( instanceId, updated.getInstanceId() );
        assertEquals( "RUNNING", updated.getStatus() );
        JSONObject stored = StoredRecord.find( InstalledApplication.class, (long) id ).getManifest();
        assertEquals( "2.0", stored.getString( "version" ) );
        // The old address rows are gone: only the new ip and port remain, and there is no
        // service_port row because this request sets none.
        assertEquals( "[ip=10.0.0.6, default_port=6000]", hostProperties( instanceId ) );
    }

    @Test
    void deleteRemovesTheAppAndAnswers204() throws Exception
    {
        int id = createAndRegister();
        long instanceId = api.retrieveDevelopmentApp( services, session, id ).getInstanceId();

        api.deleteDevelopmentApp( services, session, id );

        // Delete reports its result through the framework services; their default is 200, so 204
        // shows that the endpoint set it.
        assertEquals( 204, services.getSuccessResponseCode() );
        assertThrows( ResourceNotFoundException.class, () -> api.retrieveDevelopmentApp( services, session, id ) );
        // The instance row is removed along with the definition.
        assertNull( StoredRecord.find( InstalledApplicationInstance.class, instanceId ) );
        assertFalse( session.isInTransaction() );
    }

    @Test
    void deleteOfAnAppStillInstallingCancelsTheInstallFirst() throws Exception
    {
        int id = create();

        // This app was never registered, so it is still CREATING when deleted; the test expects
        // the same 204 and the same not-found result afterwards.
        api.deleteDevelopmentApp( services, session, id );

        assertEquals( 204, services.getSuccessResponseCode() );
        assertThrows( ResourceNotFoundException.class, () -> api.retrieveDevelopmentApp( services, session, id ) );
    }

    @Test
    void unknownIdIsNotFound()
    {
        // Ids come from a counter that starts at 1, so no app made in these tests gets this id.
        int unknown = Integer.MAX_VALUE;

        assertThrows( ResourceNotFoundException.class, () -> api.retrieveDevelopmentApp( services, session, unknown ) );
        // Register and update get otherwise valid requests, so only the unknown id can cause the
        // failure.
        assertThrows( ResourceNotFoundException.class,
                      () -> api.registerDevelopmentApp( services, session, unknown, request( null, "10.0.0.5", 5000 ) ) );
        assertThrows( ResourceNotFoundException.class,
                      () -> api.updateDevelopmentApp( session, unknown, request( MANIFEST, "10.0.0.5", 5000 ) ) );
        assertThrows( ResourceNotFoundException.class, () -> api.deleteDevelopmentApp( services, session, unknown ) );
    }

    @Test
    void registerOfARunningAppAndUpdateOfAnUnregisteredAppConflict() throws Exception
    {
        int running = createAndRegister();
        int creating = create();

        // Registering an app that is already RUNNING, and updating one that is still CREATING,
        // each conflict with the app's state.
        assertThrows( StateConflictException.class,
                      () -> api.registerDevelopmentApp( services, session, running, request( null, "10.0.0.5", 5000 ) ) );
        assertThrows( StateConflictException.class,
                      () -> api.updateDevelopmentApp( session, creating, request( MANIFEST, "10.0.0.5", 5000 ) ) );
    }

    @Test
    void missingOrMalformedIpAndMissingPortAreInvalid() throws Exception
    {
        int id = create();

        // A missing ip, a malformed ip of three parts with 300 in the first, and a missing port
        // are each rejected.
        assertThrows( InvalidParameterException.class, () -> api.registerDevelopmentApp( services, session, id, request( null, null, 5000 ) ) );
        assertThrows( InvalidParameterException.class, () -> api.registerDevelopmentApp( services, session, id, request( null, "300.1.1", 5000 ) ) );
        assertThrows( InvalidParameterException.class, () -> api.registerDevelopmentApp( services, session, id, request( null, "10.0.0.5", null ) ) );
        // Each failed call leaves the app CREATING, so nothing was applied before validation
        // failed.
        assertEquals( "CREATING", api.retrieveDevelopmentApp( services, session, id ).getStatus() );
    }
}
