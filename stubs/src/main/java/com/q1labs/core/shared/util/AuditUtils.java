// Stands in for the app-console host: its audit log, one line per audited action, named by the
// action's class under AuditUtils.Configuration.
package com.q1labs.core.shared.util;

import java.util.logging.Logger;

public class AuditUtils
{
    private static final Logger audit = Logger.getLogger( "audit" );

    public static void log(Class<?> action, String message)
    {
        audit.info( action.getSimpleName() + ": " + message );
    }

    public static class Configuration
    {
        public static class ApplicationDefinition
        {
            public static class ApplicationDefinitionCreate
            {
            }

            public static class ApplicationDefinitionUpgrade
            {
            }

            public static class ApplicationDefinitionDelete
            {
            }
        }
    }
}
