/*
 * Drives DevelopmentAppAPI through one full lifecycle from the command line, passing the
 * definition id returned by create into every later call and using one session and one
 * FrameworkServices throughout.
 */
package example;

import com.ibm.si.developer.api.v16_0.developmentapp.api.DevelopmentAppAPI;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppRequestDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppResponseDTO;
import com.ibm.si.restapi_annotations.content.framework_services.FrameworkServices;
import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.frameworks.session.SessionContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the app-console host's part for DevelopmentAppAPI, using the host's stand-in: makes a
 * session and framework services, then creates, registers, retrieves, lists, updates and deletes
 * one development app, printing each response.
 * Arguments: the manifest JSON file, the app's ip and its port (the update moves it to port + 1).
 */
public class DevelopmentAppExample
{
    public static void main(String[] args) throws Exception
    {
        // Reads the whole file as UTF-8; a missing argument or a non-numeric port throws before
        // any app is made.
        String manifestJson = new String( Files.readAllBytes( Paths.get( args[0] ) ), StandardCharsets.UTF_8 );
        String ip = args[1];
        int port = Integer.parseInt( args[2] );
        SessionContext sessionContext = new SessionContext();
        FrameworkServices frameworkServices = new FrameworkServices();
        DevelopmentAppAPI api = new DevelopmentAppAPI();

        DevelopmentAppResponseDTO created = api.createDevelopmentApp( frameworkServices, sessionContext, request( manifestJson, null, null ) );
        System.out.println( "create:   " + created );
        // The per-app endpoints take an Integer, so the Long id from the response is narrowed with
        // intValue.
        Integer definitionId = created.getDefinitionId().intValue();
        // Register sends only the ip and port, with no manifest.
        System.out.println( "register: " + api.registerDevelopmentApp( frameworkServices, sessionContext, definitionId, request( null, ip, port ) ) );
        System.out.println( "retrieve: " + api.retrieveDevelopmentApp( frameworkServices, sessionContext, definitionId ) );
        System.out.println( "list:     " + api.retrieveAllDevelopmentApps( sessionContext ) );
        // Update resends the same manifest text with the port raised by one, so a port argument of
        // 5000 becomes 5001.
        System.out.println( "update:   " + api.updateDevelopmentApp( sessionContext, definitionId, request( manifestJson, ip, port + 1 ) ) );
        // Delete returns nothing, so the next line prints the instance id saved from create and
        // the response code that delete set on the framework services.
        api.deleteDevelopmentApp( frameworkServices, sessionContext, definitionId );
        System.out.println( "delete:   definitionId=" + definitionId + " instanceId=" + created.getInstanceId()
                            + " status=" + frameworkServices.getSuccessResponseCode() );
    }

    /**
     * Null manifest text gives a null manifest instead of a parse.
     */
    private static DevelopmentAppRequestDTO request(String manifestJson, String ip, Integer port) throws Exception
    {
        DevelopmentAppRequestDTO request = new DevelopmentAppRequestDTO();
        request.setManifest( manifestJson == null ? null : ApplicationManifest.fromJson( manifestJson ) );
        request.setIp( ip );
        request.setDefaultPort( port );
        return request;
    }
}
