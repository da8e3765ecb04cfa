/*
 * Exposes the development-app REST endpoint methods (fetch one, fetch all, create, register
 * against an existing definition, update and delete), each a one-line delegation to the service
 * layer. Every endpoint carries the same security annotation and capability list, and each call
 * obtains its own service object, so no state is kept between requests. Apart from delete, which
 * sets a 204 status, the endpoints return the service result or let its checked exceptions
 * propagate unchanged to the framework.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.api;

import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppRequestDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppResponseDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.service.DevelopmentAppAPIService;
import com.ibm.si.developer.api.v16_0.developmentapp.service.IDevelopmentAppAPIService;
import com.ibm.si.restapi.qradar_plugins.security.APIQRadarSecurity;
import com.ibm.si.restapi_annotations.content.framework_services.IFrameworkServices;
import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ResourceNotFoundException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ServerProcessingException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.StateConflictException;

import java.util.Collection;

public class DevelopmentAppAPI
{
    /**
     * Pipe-separated capability names passed to every endpoint's security annotation; it must stay
     * a compile-time constant to be usable as an annotation attribute.
     */
    private static final String CAPABILITIES = "ConfigServices|ADMIN|SAASADMIN";

    private static final String DEFINITION_ID = "application_definition_id";
    private static final String DATA = "data";
    private static final String SAMPLE_FILE = "sampleFile";


    /**
     * Builds a new service on every call, so endpoints never share a service instance; changing
     * this one method changes the backing implementation for all six endpoints.
     */
    private IDevelopmentAppAPIService getAPIService()
    {
        return new DevelopmentAppAPIService();
    }

    //****************************
    //*    Endpoint Functions    *
    //****************************

    @APIQRadarSecurity(securityMode = APIQRadarSecurity.Mode.NOT_APPLICABLE, requiredCapabilities = CAPABILITIES)
    public DevelopmentAppResponseDTO retrieveDevelopmentApp(IFrameworkServices frameworkServices, ISessionContext sessionContext, Integer definitionId)
            throws ResourceNotFoundException, ServerProcessingException
    {
        // Only the session and id reach the service; the framework services argument is not used
        // here, and a missing definition surfaces as the declared ResourceNotFoundException.
        return getAPIService().retrieveDevelopmentApp(sessionContext, definitionId);
    }

    @APIQRadarSecurity(securityMode = APIQRadarSecurity.Mode.NOT_APPLICABLE, requiredCapabilities = CAPABILITIES)
    public Collection<DevelopmentAppResponseDTO> retrieveAllDevelopmentApps(ISessionContext sessionContext)
            throws ServerProcessingException
    {
        return getAPIService().retrieveDevelopmentApps(sessionContext);
    }

    @APIQRadarSecurity(securityMode = APIQRadarSecurity.Mode.NOT_APPLICABLE, requiredCapabilities = CAPABILITIES)
    public DevelopmentAppResponseDTO createDevelopmentApp(IFrameworkServices frameworkServices, ISessionContext sessionContext, DevelopmentAppRequestDTO developmentAppRequestDTO)
            throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException
    {
        return getAPIService().createDevelopmentApp(sessionContext, developmentAppRequestDTO);
    }

    @APIQRadarSecurity(securityMode = APIQRadarSecurity.Mode.NOT_APPLICABLE, requiredCapabilities = CAPABILITIES)
    public DevelopmentAppResponseDTO registerDevelopmentApp(IFrameworkServices frameworkServices, ISessionContext sessionContext,
                                                     Integer definitionId, DevelopmentAppRequestDTO developmentAppRequestDTO)
            throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException
    {
        // Unlike create, register targets an existing definition by id and applies the request
        // body to it.
        return getAPIService().registerDevelopmentApp(sessionContext, definitionId, developmentAppRequestDTO);
    }

    @APIQRadarSecurity(securityMode = APIQRadarSecurity.Mode.NOT_APPLICABLE, requiredCapabilities = CAPABILITIES)
    public DevelopmentAppResponseDTO updateDevelopmentApp(ISessionContext sessionContext,
                                                    Integer definitionId, DevelopmentAppRequestDTO developmentAppRequestDTO)
            throws ResourceNotFoundException, InvalidParameterException, ServerProcessingException, StateConflictException
    {
        return getAPIService().updateDevelopmentApp(sessionContext, definitionId, developmentAppRequestDTO);
    }

    @APIQRadarSecurity(securityMode = APIQRadarSecurity.Mode.NOT_APPLICABLE, requiredCapabilities = CAPABILITIES)
    public void deleteDevelopmentApp(IFrameworkServices frameworkServices, ISessionContext sessionContext, Integer definitionId)
            throws ResourceNotFoundException, ServerProcessingException, StateConflictException, InvalidParameterException {
        // The delete runs first, so if it throws, the 204 code is never set and the exception
        // decides the response instead.
        getAPIService().deleteDevelopmentApp(sessionContext, definitionId);
        // 204 No Content
        frameworkServices.setSuccessResponseCode(204);
    }

}
