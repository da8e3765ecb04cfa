// Stands in for the app-console host: the security annotation on an endpoint method.
package com.ibm.si.restapi.qradar_plugins.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface APIQRadarSecurity
{
    enum Mode
    {
        NOT_APPLICABLE
    }

    Mode securityMode();

    String requiredCapabilities();
}
