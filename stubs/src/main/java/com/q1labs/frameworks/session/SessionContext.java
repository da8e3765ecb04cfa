// Stands in for the app-console host: a session that keeps track of its open read and
// transaction. The records it covers live in memory and are written as each is updated.
package com.q1labs.frameworks.session;

import com.q1labs.frameworks.exceptions.FrameworksException;

public class SessionContext implements ISessionContext
{
    private boolean inRead;
    private boolean inTransaction;

    @Override
    public boolean isInTransaction()
    {
        return inTransaction;
    }

    @Override
    public void beginDatabaseRead() throws FrameworksException
    {
        if ( inRead )
        {
            throw new FrameworksException( "A database read is already open in this session" );
        }
        inRead = true;
    }

    @Override
    public void endDatabaseRead()
    {
        inRead = false;
    }

    @Override
    public void beginTransaction()
    {
        if ( inTransaction )
        {
            throw new IllegalStateException( "A transaction is already open in this session" );
        }
        inTransaction = true;
    }

    @Override
    public void commitTransaction()
    {
        if ( !inTransaction )
        {
            throw new IllegalStateException( "No transaction is open in this session" );
        }
        inTransaction = false;
    }
}
