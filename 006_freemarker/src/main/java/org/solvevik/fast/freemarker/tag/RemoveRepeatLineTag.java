/*
 * Directive "remove_repeat_line" that renders its body into a buffer. It then writes only the
 * first occurrence of each line to the template output, in original order, ending every written
 * line with \r\n.
 */
package org.solvevik.fast.freemarker.tag;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.solvevik.fast.freemarker.Nameable;

public class RemoveRepeatLineTag implements TemplateDirectiveModel, Nameable {
    public void execute(Environment env, Map params,
                        TemplateModel[] loopVars,
                        TemplateDirectiveBody body)
            throws TemplateException, IOException {
        Writer sw = new StringWriter();
        body.render(sw);
        sw.close();

        // Lines are compared exactly, so two lines that differ only in whitespace are both kept.
        // For example, the body "a\nb\na" is written as "a\r\nb\r\n", and repeated blank lines
        // collapse to one.
        Set<String> lines = new HashSet<String>();
        BufferedReader br = new BufferedReader(new StringReader(sw.toString()));
        String line = null;
        // From here sw refers to the template output, not the buffer already read.
        sw = env.getOut();
        while ((line = br.readLine()) != null) {
            if (lines.add(line)) {
                sw.write(line + "\r\n");
            }
        }
        br.close();
    }

    @Override
    public String getName() {
        return "remove_repeat_line";
    }
}
