/*
 * Directive "trim" that renders its body and trims surrounding whitespace. If anything is left, it
 * edits the edges in a fixed order: strip matching prefixOverrides, insert prefix, strip matching
 * suffixOverrides, append suffix, then write the result to the output. Empty content goes to
 * handleEmptyContent instead, which writes nothing unless a subclass overrides it. The protected
 * getters let subclasses supply the four parameters differently.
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
import java.io.Writer;
import java.util.Map;

import org.solvevik.fast.freemarker.Nameable;

/**
 * <code>&lt;@trim prefixOverrides="" prefix="" suffixOverrides="" suffix=""&gt;<br/>
 *     <PRE/>
 *     <br/>
 *     &lt;/@trim&gt;</code>
 */
public class TrimTag implements TemplateDirectiveModel, Nameable {
    public void execute(Environment env, Map params,
                        TemplateModel[] loopVars,
                        TemplateDirectiveBody body)
            throws TemplateException, IOException {
        StringWriter sw = new StringWriter();
        body.render(sw);
        sw.close();
        // Trimming first means the overrides are matched against the first and last non-whitespace
        // text.
        String content = sw.toString().trim();
        if (content.isEmpty()) {
            handleEmptyContent(env, params);
        } else {
            Writer out = env.getOut();

            StringBuilder sb = new StringBuilder(content);
            SimpleScalar param = null;

            param = getPrefixOverrides(params);
            handlePrefixOverrides(param, sb);

            param = getPrefix(params);
            handlePrefix(param, sb);

            param = getSuffixOverrides(params);
            handleSuffixOverrides(param, sb);

            param = getSuffix(params);
            handleSuffix(param, sb);

            out.write(sb.toString());
        }
    }

    protected void handleEmptyContent(Environment env, Map params) throws TemplateException {
        // 子类可覆盖，默认不输出
    }

    protected SimpleScalar getPrefixOverrides(Map params) {
        return (SimpleScalar)params.get("prefixOverrides");
    }

    /**
     * Splits the value on '|' and trims each alternative. Each alternative is tried in turn
     * against the already-shortened text, so "AND|OR" turns "AND OR a=1" into "a=1". Spaces left
     * at the front after a removal are deleted too.
     */
    private void handlePrefixOverrides(SimpleScalar param, StringBuilder sb) {
        if (param != null) {
            String prefixOverrides = param.getAsString();
            String[] args = prefixOverrides.split("\\|");
            for (String arg : args) {
                arg = arg.trim();
                if (sb.indexOf(arg) == 0) {
                    sb.delete(0, arg.length());
                    // 空格
                    while (sb.length() > 0 && sb.charAt(0) == ' ') {
                        sb.deleteCharAt(0);
                    }
                }
            }
        }
    }

    protected SimpleScalar getPrefix(Map params) {
        return (SimpleScalar)params.get("prefix");
    }

    private void handlePrefix(SimpleScalar param, StringBuilder sb) {
        if (param != null) {
            sb.insert(0, param.getAsString());
        }
    }

    protected SimpleScalar getSuffixOverrides(Map params) {
        return (SimpleScalar)params.get("suffixOverrides");
    }

    /**
     * A match must end exactly at the end of the text. fromIdx is where the alternative would have
     * to start, and indexOf finds nothing from there unless it sits there. With suffixOverrides
     * "," the text "a=1, b=2," becomes "a=1, b=2", and any trailing spaces then exposed are
     * removed.
     */
    private void handleSuffixOverrides(SimpleScalar param, StringBuilder sb) {
        if (param != null) {
            String suffixOverrides = param.getAsString();
            String[] args = suffixOverrides.split("\\|");
            for (String arg : args) {
                arg = arg.trim();
                // An alternative longer than the text gives a negative fromIdx. indexOf treats
                // that as zero and cannot find the longer string, so the text is left unchanged.
                int fromIdx = sb.length() - arg.length();
                if (sb.indexOf(arg, fromIdx) != -1) {
                    sb.delete(fromIdx, sb.length());
                    // 空格
                    while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }
            }
        }
    }

    protected SimpleScalar getSuffix(Map params) {
        return (SimpleScalar)params.get("suffix");
    }

    private void handleSuffix(SimpleScalar param, StringBuilder sb) {
        if (param != null) {
            sb.append(param.getAsString());
        }
    }

    @Override
    public String getName() {
        return "trim";
    }
}
