/*
 * Contract for the development app REST service: create, register, fetch one, list all, update and
 * delete, each taking the caller's session context. Apps are identified by their definition id,
 * and failures are reported as endpoint exceptions for server errors, missing resources, state
 * conflicts and invalid parameters.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.service;

import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppRequestDTO;
import com.ibm.si.developer.api.v16_0.developmentapp.model.DevelopmentAppResponseDTO;
import com.q1labs.frameworks.session.ISessionContext;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ResourceNotFoundException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.ServerProcessingException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.StateConflictException;

import java.util.Collection;

public interface IDevelopmentAppAPIService
{
  DevelopmentAppResponseDTO createDevelopmentApp(ISessionContext sessionContext, DevelopmentAppRequestDTO requestDTO ) throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException;

  /**
   * Takes the definition id of an app that was already created; the request carries the ip,
   * default port and service ports used to register it.
   */
  DevelopmentAppResponseDTO registerDevelopmentApp(ISessionContext sessionContext, Integer definitionId, DevelopmentAppRequestDTO requestDTO) throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException;

  DevelopmentAppResponseDTO retrieveDevelopmentApp(ISessionContext sessionContext, Integer definitionId) throws ServerProcessingException, ResourceNotFoundException;

  /**
   * Takes no id and returns every development app instance as its own DTO.
   */
  Collection<DevelopmentAppResponseDTO> retrieveDevelopmentApps(ISessionContext sessionContext) throws ServerProcessingException;

  DevelopmentAppResponseDTO updateDevelopmentApp(ISessionContext sessionContext, Integer definitionId, DevelopmentAppRequestDTO requestDTO) throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException;

  void deleteDevelopmentApp(ISessionContext sessionContext, Integer definitionId) throws ServerProcessingException, ResourceNotFoundException, StateConflictException, InvalidParameterException;
}
