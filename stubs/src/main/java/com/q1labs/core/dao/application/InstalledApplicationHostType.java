// Stands in for the app-console host: a host type row, the place an application instance runs,
// with its property rows (a development app's ip and ports).
package com.q1labs.core.dao.application;

import java.util.List;

public class InstalledApplicationHostType extends StoredRecord
{
    private List<InstalledApplicationHostTypeProperty> properties;

    @Override
    protected StoredRecord copy()
    {
        InstalledApplicationHostType copy = (InstalledApplicationHostType) super.copy();
        copy.properties = null;
        return copy;
    }

    /** The property rows of this host type, read on first use. */
    public List<InstalledApplicationHostTypeProperty> getProperties()
    {
        if ( properties == null )
        {
            properties = select( InstalledApplicationHostTypeProperty.class, p -> getId().equals( p.getHostTypeId() ) );
        }
        return properties;
    }

    public void setProperties(List<InstalledApplicationHostTypeProperty> properties)
    {
        this.properties = properties;
    }

    @Override
    public String toString()
    {
        return "{id=" + getId() + " properties=" + getProperties() + "}";
    }
}
