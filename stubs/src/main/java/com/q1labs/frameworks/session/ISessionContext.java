// Stands in for the app-console host: the session an endpoint reads and writes its records in.
package com.q1labs.frameworks.session;

import com.q1labs.frameworks.exceptions.FrameworksException;

public interface ISessionContext
{
    boolean isInTransaction();

    void beginDatabaseRead() throws FrameworksException;

    void endDatabaseRead();

    void beginTransaction();

    void commitTransaction();
}
