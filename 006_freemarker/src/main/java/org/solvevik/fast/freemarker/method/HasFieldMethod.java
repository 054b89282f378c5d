/*
 * Template method "has_field" that checks whether a class has every named field. The first
 * argument is unwrapped to a Class and each later argument to a field name. The result is true
 * only when all the names resolve.
 */
package org.solvevik.fast.freemarker.method;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.Assert;
import org.solvevik.fast.freemarker.FastFreemarker;
import org.solvevik.fast.freemarker.Nameable;

public class HasFieldMethod implements TemplateMethodModelEx, Nameable {
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        // At least one field name must follow the class, so the check never runs over an empty
        // list.
        Assert.assertTrue("传入参数个数必须>=2", arguments.size() >= 2);

        Class<?> cls = FastFreemarker.getWrappedObject(arguments.get(0));

        // 所有字段都存在时返回 true
        boolean flag = arguments.stream().skip(1).noneMatch(arg -> {
            String name = FastFreemarker.getWrappedObject(arg);
            // With forceAccess true, FieldUtils also finds non-public fields and searches
            // superclasses and interfaces. A null result means the field was not found.
            Field field = FieldUtils.getField(cls, name, true);
            return field == null;
        });

        return flag;
    }

    @Override
    public String getName() {
        return "has_field";
    }
}
