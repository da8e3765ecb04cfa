// Stands in for the app-console host: one named value of a host type.
package com.q1labs.core.dao.application;

public class InstalledApplicationHostTypeProperty extends StoredRecord
{
    private final Long hostTypeId;
    private final String name;
    private final String value;

    public InstalledApplicationHostTypeProperty(Long hostTypeId, String name, String value)
    {
        this.hostTypeId = hostTypeId;
        this.name = name;
        this.value = value;
    }

    public Long getHostTypeId()
    {
        return hostTypeId;
    }

    @Override
    public String toString()
    {
        return name + "=" + value;
    }
}
