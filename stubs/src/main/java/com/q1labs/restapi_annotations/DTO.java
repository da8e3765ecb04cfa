// Stands in for the app-console host: marks a class as a request or response body.
package com.q1labs.restapi_annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DTO
{
    boolean forceAnnotations() default false;
}
