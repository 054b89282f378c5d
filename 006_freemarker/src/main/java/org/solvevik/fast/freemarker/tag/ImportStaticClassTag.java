/*
 * Directive "import_static_class" that exposes a class's static methods to the template as a
 * variable. The class name comes from the rendered body if there is one, otherwise from the
 * "value" parameter. The variable name comes from the "name" parameter, or defaults to the class's
 * simple name. The model that FastFreemarker.parseStaticMethod builds for the class is then stored
 * in the environment under that name.
 */
package org.solvevik.fast.freemarker.tag;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import lombok.SneakyThrows;

import org.solvevik.fast.freemarker.FastFreemarker;
import org.solvevik.fast.freemarker.Nameable;

public class ImportStaticClassTag implements TemplateDirectiveModel, Nameable {
    /**
     * SneakyThrows lets the ClassNotFoundException from Class.forName escape without being
     * declared.
     */
    @SneakyThrows
    public void execute(Environment env, Map params,
                        TemplateModel[] loopVars,
                        TemplateDirectiveBody body)
            throws TemplateException, IOException {
        String value = getValue(params, body);
        Class<?> clazz = Class.forName(value);
        String name = getName(params, clazz);

        TemplateModel model = FastFreemarker.parseStaticMethod(clazz);
        env.setVariable(name, model);
    }

    protected String getValue(Map params, TemplateDirectiveBody body)
            throws IOException, TemplateException {
        String value = null;
        // The rendered body text is used exactly as output, so any whitespace around it becomes
        // part of the class name.
        if (body != null) {
            StringWriter sw = new StringWriter();
            body.render(sw);
            sw.close();
            value = sw.toString();
        } else {
            value = ((SimpleScalar)params.get("value")).getAsString();
        }

        return value;
    }

    protected String getName(Map params, Class<?> clazz) {
        String name = null;
        if (params.get("name") != null) {
            name = ((SimpleScalar)params.get("name")).getAsString();
        } else {
            // For example, java.util.Collections is exposed as "Collections".
            name = clazz.getSimpleName();
        }

        return name;
    }

    @Override
    public String getName() {
        return "import_static_class";
    }
}
