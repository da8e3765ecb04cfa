// Stands in for the app-console host: marks an accessor as a field of a request or response body.
package com.q1labs.restapi_annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DTOField
{
    String label() default "";

    boolean optional() default true;

    boolean suppressNulls() default false;
}
