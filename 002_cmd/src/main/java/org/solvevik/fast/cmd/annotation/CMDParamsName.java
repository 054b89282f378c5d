/*
 * Defines a field annotation kept at runtime, so reflection can read the one string it attaches.
 */
package org.solvevik.fast.cmd.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CMDParamsName {
    /**
     * Has no default, so every use must supply the string.
     */
    String value();
}
