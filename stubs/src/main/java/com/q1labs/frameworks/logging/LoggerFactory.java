// Stands in for the app-console host: hands out loggers that write through java.util.logging,
// debug at level FINE.
package com.q1labs.frameworks.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerFactory
{
    public static ILogger getLogger(Class<?> type)
    {
        Logger logger = Logger.getLogger( type.getName() );
        return new ILogger()
        {
            @Override
            public boolean isDebugEnabled()
            {
                return logger.isLoggable( Level.FINE );
            }

            @Override
            public void debug(String format, Object... args)
            {
                logger.log( Level.FINE, String.format( format, args ) );
            }

            @Override
            public void error(String format, Object... args)
            {
                Object last = args.length == 0 ? null : args[args.length - 1];
                logger.log( Level.SEVERE, String.format( format, args ), last instanceof Throwable ? (Throwable) last : null );
            }
        };
    }
}
