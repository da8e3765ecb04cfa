/*
 * Single service-name and port pair used inside the request DTO's service port collection, which
 * turns these pairs into its name-to-port map.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.model;

import com.q1labs.restapi_annotations.DTO;
import com.q1labs.restapi_annotations.DTOField;

@DTO(forceAnnotations = true)
public class DevelopmentAppServicePortDTO
{
    private String service;
    private Integer port;

    /**
     * Marked non-optional on both getter and setter, as is port, so each entry is expected to
     * supply both values.
     */
    @DTOField(optional = false)
    public String getService()
    {
        return service;
    }

    @DTOField(optional = false)
    public void setService(String service)
    {
        this.service = service;
    }

    @DTOField(optional = false)
    public Integer getPort()
    {
        return port;
    }

    @DTOField(optional = false)
    public void setPort(Integer port)
    {
        this.port = port;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("{")
                .append("service=").append(this.service)
                .append(" port=").append(this.port)
                .append("}")
                .toString();
    }

}
