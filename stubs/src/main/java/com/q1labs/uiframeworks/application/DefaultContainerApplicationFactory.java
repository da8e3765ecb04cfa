// Stands in for the app-console host: reads application definitions and instances from its
// in-memory tables. Every instance there belongs to a development app.
package com.q1labs.uiframeworks.application;

import com.q1labs.core.dao.application.InstalledApplication;
import com.q1labs.core.dao.application.InstalledApplicationInstance;
import com.q1labs.core.dao.application.StoredRecord;
import com.q1labs.frameworks.session.ISessionContext;

import java.util.ArrayList;
import java.util.List;

public class DefaultContainerApplicationFactory implements IContainerApplicationFactory
{
    @Override
    public IContainerApplication retrieveContainerApplication(ISessionContext sessionContext, long definitionId)
    {
        return StoredRecord.find( InstalledApplication.class, definitionId );
    }

    @Override
    public IContainerApplicationInstance retrieveDevelopmentApplicationInstanceByAppId(ISessionContext sessionContext, long definitionId)
    {
        List<InstalledApplicationInstance> instances = StoredRecord.select( InstalledApplicationInstance.class,
                                                                            i -> i.getApplicationId() == definitionId );
        return instances.isEmpty() ? null : instances.get( 0 );
    }

    @Override
    public List<IContainerApplicationInstance> retrieveDevelopmentApplicationInstances(ISessionContext sessionContext)
    {
        return new ArrayList<>( StoredRecord.select( InstalledApplicationInstance.class, i -> true ) );
    }
}
