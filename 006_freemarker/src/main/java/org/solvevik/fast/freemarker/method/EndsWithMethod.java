/*
 * Template method "ends_with" that returns a Boolean: whether the first string argument ends with
 * the second.
 */
package org.solvevik.fast.freemarker.method;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.junit.Assert;
import org.solvevik.fast.freemarker.Nameable;

/**
 * 本不是必要的，内置函数可以完成。<br/>
 * <code>${name?ends_with('x')}</code>
 */
@Deprecated
public class EndsWithMethod implements TemplateMethodModelEx, Nameable {
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        // Exactly two arguments are required. Any other count fails with a JUnit AssertionError
        // rather than a TemplateModelException.
        Assert.assertEquals(2, arguments.size());

        // Both arguments must be SimpleScalar instances, or the casts throw ClassCastException.
        String str = ((SimpleScalar)arguments.get(0)).getAsString();
        String start = ((SimpleScalar)arguments.get(1)).getAsString();

        return str.endsWith(start);
    }

    @Override
    public String getName() {
        return "ends_with";
    }
}
