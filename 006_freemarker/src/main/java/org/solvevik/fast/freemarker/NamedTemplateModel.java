/*
 * Combines Nameable and TemplateModel so one type satisfies register(Class)'s bounds.
 */
package org.solvevik.fast.freemarker;

import freemarker.template.TemplateModel;

public interface NamedTemplateModel extends Nameable, TemplateModel {

}
