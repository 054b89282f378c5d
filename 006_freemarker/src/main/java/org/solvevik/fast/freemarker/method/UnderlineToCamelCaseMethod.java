/*
 * Template method "_2cc" that turns an underscore-separated string into camel case. It drops each
 * underscore and upper-cases the character that follows it.
 */
package org.solvevik.fast.freemarker.method;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.junit.Assert;
import org.solvevik.fast.freemarker.Nameable;

public class UnderlineToCamelCaseMethod implements TemplateMethodModelEx, Nameable {
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        // Exactly one SimpleScalar argument is accepted.
        Assert.assertEquals(1, arguments.size());
        String str = ((SimpleScalar)arguments.get(0)).getAsString();

        char[] cs = str.toCharArray();
        StringBuilder sb = new StringBuilder();

        // ctl marks that the previous character was an underscore. For example, "user_name" gives
        // "userName" and "_id" gives "Id". A trailing underscore is dropped, and "a__b" gives
        // "a_b" because the second underscore is the character being upper-cased.
        boolean ctl = false;
        for (int i = 0; i < cs.length; i++) {
            if (ctl) {
                ctl = false;
                sb.append(Character.toUpperCase(cs[i]));
            } else if (cs[i] == '_') {
                ctl = true;
            } else {
                sb.append(cs[i]);
            }
        }

        return sb.toString();
    }

    @Override
    public String getName() {
        return "_2cc";
    }
}
