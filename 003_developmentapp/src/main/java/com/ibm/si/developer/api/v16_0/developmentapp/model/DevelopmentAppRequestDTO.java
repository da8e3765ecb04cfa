/*
 * Request body for creating, registering or updating a development app, carrying an address,
 * default port, application manifest and a collection of named service ports. Besides plain
 * accessors it can strip authentication from its manifest, flatten the service ports into a
 * name-to-port map, and render itself as text with the manifest in JSON form.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.model;

import com.q1labs.core.dao.application.dto.manifest.ApplicationManifest;
import com.q1labs.restapi_annotations.DTO;
import com.q1labs.restapi_annotations.DTOField;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@DTO(forceAnnotations = true)
public class DevelopmentAppRequestDTO
{
    private String ip;
    private Integer defaultPort;
    private ApplicationManifest manifest;
    private Collection<DevelopmentAppServicePortDTO> servicePorts;

    @DTOField
    public String getIp()
    {
        return ip;
    }

    @DTOField
    public void setIp(String ip)
    {
        this.ip = ip;
    }

    @DTOField
    public Integer getDefaultPort()
    {
        return defaultPort;
    }

    @DTOField
    public void setDefaultPort(Integer defaultPort)
    {
        this.defaultPort = defaultPort;
    }

    @DTOField
    public Collection<DevelopmentAppServicePortDTO> getServicePorts()
    {
        return servicePorts;
    }

    @DTOField
    public void setServicePorts(Collection<DevelopmentAppServicePortDTO> servicePorts)
    {
        this.servicePorts = servicePorts;
    }

    @DTOField
    public ApplicationManifest getManifest()
    {
        return manifest;
    }

    @DTOField
    public void setManifest(ApplicationManifest manifest)
    {
        this.manifest = manifest;
    }

    /**
     * Changes the manifest object in place rather than a copy, so any other holder of the same
     * manifest sees the authentication removed; with no manifest it does nothing.
     */
    public void removeManifestAuthentication()
    {
        if (this.manifest != null)
        {
            manifest.setAuthentication(null);
        }
    }

    /**
     * Builds a new map on each call; a null collection gives an empty map, and a repeated service
     * name keeps the last port, e.g. entries a=1 then a=2 yield {a=2}.
     */
    public Map<String, Integer> getServicePortsHashMap()
    {
        Map<String, Integer> map = new HashMap<String, Integer>();

        if (servicePorts == null)
        {
            return map;
        }

        for (DevelopmentAppServicePortDTO servicePort : servicePorts)
        {
            map.put(servicePort.getService(), servicePort.getPort());
        }

        return map;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("{")
                .append("manifest=").append(this.manifest == null ? "null" : manifest.toJson())
                .append(" ip=").append(this.ip)
                .append(" default_port=").append(this.defaultPort)
                .append(" service_ports=").append(servicePortsToString())
                .append("}")
                .toString();
    }

    /**
     * Entries are appended with no separator between them, and both a null and an empty collection
     * print as "[]".
     */
    private String servicePortsToString()
    {
        if (servicePorts == null)
        {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for (DevelopmentAppServicePortDTO servicePort : servicePorts)
        {
            sb.append(servicePort.toString());
        }

        sb.append("]");
        return sb.toString();
    }

}
