// Stands in for the app-console host: its logger, taking printf-style messages.
package com.q1labs.frameworks.logging;

public interface ILogger
{
    boolean isDebugEnabled();

    void debug(String format, Object... args);

    /** A Throwable as the last argument is logged with its stack trace. */
    void error(String format, Object... args);
}
