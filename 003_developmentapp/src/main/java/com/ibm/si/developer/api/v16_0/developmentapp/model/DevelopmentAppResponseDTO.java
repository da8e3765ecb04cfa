/*
 * Read-only response describing one development app instance: its definition id, instance id,
 * status and a combined error string. All four values are copied out of the container instance
 * when the object is built.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.model;

import com.ibm.si.application.errors.ErrorHelper;
import com.q1labs.restapi_annotations.DTO;
import com.q1labs.restapi_annotations.DTOField;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;

@DTO(forceAnnotations = true)
public class DevelopmentAppResponseDTO {
    private final Long definitionId;
    private final Long instanceId;
    private final String status;
    private final String errors;

    /**
     * Values are captured once here, so later status changes on the instance are not reflected;
     * the instance and its installed application must be non-null or this throws.
     */
    public DevelopmentAppResponseDTO(IContainerApplicationInstance appInstance) {
        this.definitionId = appInstance.getInstalledApplication().getId();
        this.instanceId = appInstance.getId();
        this.status = appInstance.getStatus();
        this.errors = ErrorHelper.getErrorMessageString(appInstance.getErrorMessages());
    }

    @DTOField(label = "definition_id")
    public Long getDefinitionId() {
        return definitionId;
    }

    @DTOField(label = "instance_id")
    public Long getInstanceId() {
        return instanceId;
    }

    @DTOField(label = "status")
    public String getStatus() {
        return status;
    }

    /**
     * When the error string is null the field is left out of the serialized output rather than
     * sent as null.
     */
    @DTOField(label = "errors", suppressNulls = true)
    public String getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "definitionId=" + definitionId + " instanceId=" + instanceId + " status=" + status + " errors=" + errors;
    }
}
