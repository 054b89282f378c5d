package org.solvevik.fast.regex;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 正则工具类
 */
public final class FastRegEx {
    private static final Logger log = LoggerFactory.getLogger(FastRegEx.class);

    private FastRegEx() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 通过正则表达式获取指定数量的匹配值
     * @param regex      正则表达式
     * @param content    匹配内容
     * @param num        指定数量
     * @return 前 num 个分组的匹配值，未匹配时为空
     */
    public static Optional<String[]> find(String regex, String content, int num) {
        final Pattern compile = Pattern.compile(regex);
        final Matcher matcher = compile.matcher(content);
        // Only the first match is read.
        if (matcher.find()) {
            final String[] values = new String[num];

            for (int i = 0; i < num; i++) {
                // Group 0 is the whole match, so values start at group 1. A num above the
                // pattern's group count throws IndexOutOfBoundsException.
                values[i] = matcher.group(i + 1);
            }
            return Optional.of(values);
        }
        log.debug("不能通过正则表达式找到指定值！\nregex：{}\ncontent：{}", regex, content);
        return Optional.empty();
    }

    /**
     * 通过正则表达式获取第一个匹配值
     * @param regex      正则表达式
     * @param content    匹配内容
     * @return 返回值
     */
    public static Optional<String> find(String regex, String content) {
        // A match whose first group took no part gives a null element, so map returns an empty
        // Optional just as if nothing matched.
        return find(regex, content, 1).map(it -> it[0]);
    }


    /**
     * 通过正则表达式获取指定数量的匹配值
     * @param regex      正则表达式
     * @param content    匹配内容
     * @param num        指定数量
     * @return 返回值
     */
    public static String[] extract(String regex, String content, int num) throws IllegalArgumentException {
        return find(regex, content, num).orElseThrow(() -> {
            log.debug("不能通过正则表达式找到指定值！\nregex：{}\ncontent：{}", regex, content);
            return new IllegalArgumentException("通过正则表达式:" + regex + ",获取值失败！");
        });
    }

    /**
     * 通过正则表达式获取第一个匹配值
     * @param regex      正则表达式
     * @param content    匹配内容
     * @return 返回值
     */
    public static String extract(String regex, String content) throws IllegalArgumentException {
        // Unlike the Optional form, a first group that took no part comes back as null here
        // instead of throwing.
        return extract(regex, content, 1)[0];
    }

}
