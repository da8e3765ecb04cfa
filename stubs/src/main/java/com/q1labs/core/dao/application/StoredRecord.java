// Stands in for the app-console host: its application tables, kept in memory. A record object is a
// copy of a row: update() writes the copy to its table (giving it an id on the first write) and
// delete() removes the row.
package com.q1labs.core.dao.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public abstract class StoredRecord implements Cloneable
{
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Class<?>, Map<Long, StoredRecord>> tables = new ConcurrentHashMap<>();

    private Long id;

    public Long getId()
    {
        return id;
    }

    public void update()
    {
        if ( id == null )
        {
            id = ids.incrementAndGet();
        }
        table( getClass() ).put( id, copy() );
    }

    public void delete()
    {
        table( getClass() ).remove( id );
    }

    protected StoredRecord copy()
    {
        try
        {
            return (StoredRecord) clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new IllegalStateException( e );
        }
    }

    /** Copies of the rows of a table that pass the filter, in id order. */
    public static <T extends StoredRecord> List<T> select(Class<T> type, Predicate<T> filter)
    {
        List<T> rows = new ArrayList<>();
        for ( StoredRecord row : new TreeMap<>( table( type ) ).values() )
        {
            T record = type.cast( row.copy() );
            if ( filter.test( record ) )
            {
                rows.add( record );
            }
        }
        return rows;
    }

    /** A copy of the row with the id, or null when there is none. */
    public static <T extends StoredRecord> T find(Class<T> type, Long id)
    {
        StoredRecord row = id == null ? null : table( type ).get( id );
        return row == null ? null : type.cast( row.copy() );
    }

    private static Map<Long, StoredRecord> table(Class<?> type)
    {
        return tables.computeIfAbsent( type, t -> new ConcurrentHashMap<>() );
    }
}
