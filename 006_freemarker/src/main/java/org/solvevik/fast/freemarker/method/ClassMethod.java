/*
 * Template method registered as "class": it unwraps its first argument with
 * FastFreemarker.getWrappedObject and loads the class of that name with Class.forName. It returns
 * the Class object to the template.
 */
package org.solvevik.fast.freemarker.method;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.solvevik.fast.freemarker.FastFreemarker;
import org.solvevik.fast.freemarker.Nameable;

@Deprecated
public class ClassMethod implements TemplateMethodModelEx, Nameable {
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        // Only the first argument is read. Any extra arguments are ignored.
        String className = FastFreemarker.getWrappedObject(arguments.get(0));
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as a TemplateModelException that keeps the
            // ClassNotFoundException as its cause.
            throw new TemplateModelException(String.format("类：%s不能找到！", className), e);
        }

        return clazz;
    }

    @Override
    public String getName() {
        return "class";
    }
}
