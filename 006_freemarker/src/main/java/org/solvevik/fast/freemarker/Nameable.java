/*
 * Supplies the name under which FastFreemarker.register(Class) exposes an extension as a shared
 * variable.
 */
package org.solvevik.fast.freemarker;

public interface Nameable {
    public String getName();
}
