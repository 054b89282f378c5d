package org.solvevik.fast.format;

/**
 * <p><strong>文本</strong></p>
 * <p>提供一些简单的工具</p>
 * <ul>
 * <li>首字符大写 {@link FastFormatText#toFirstUpper(String)}</li>
 * <li>首字符小写 {@link FastFormatText#toFirstLower(String)}</li>
 * <li>空白合并为单个空格 {@link FastFormatText#toALine(String)}</li>
 * <li>下划线命名转小驼峰 {@link FastFormatText#underlineToCamelCase(String)}</li>
 * <li>小驼峰转下划线命名 {@link FastFormatText#camelToUnderlineCase(String)}</li>
 * </ul>
 *
 */
public class FastFormatText {
    /**
     * Platform line separator, such as "\n" or "\r\n".
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * <p>首字母大写</p>
     *
     * @return 首字母大写后的字符串
     */
    public static String toFirstUpper(final String str) {
        // str must be non-null and non-empty, since cs[0] is read directly.
        final char[] cs = str.toCharArray();
        cs[0] = Character.toUpperCase(cs[0]);
        return new String(cs);
    }

    /**
     * <p>首字母小写</p>
     *
     * @return 首字母小写后的字符串
     */
    public static String toFirstLower(final String str) {
        // str must be non-null and non-empty, since cs[0] is read directly.
        final char[] cs = str.toCharArray();
        cs[0] = Character.toLowerCase(cs[0]);
        return new String(cs);
    }

    /**
     * <p>通用分隔符命名转标准小驼峰命名</p>
     * <p>约定：<code>content</code> 中分隔符为字符 <code>A</code> 时，一般情况下，分隔符字符 <code>A</code> 只出现 <code>1</code> 次，但不排除意外情况</p>
     *
     * @param content   分隔符命名的文本
     * @param delimiter 文本命名分隔符
     * @return 以分隔符命名的文本转标准小驼峰命名文本
     */
    public static String toCamelCase(final String content, final char delimiter) {
        if (content == null) {
            return null;
        }
        if (content.isEmpty()) {
            return content;
        }
        final char[] cs = content.toCharArray();
        // count is the live length. Characters past it are leftovers and are dropped at the end.
        int count = cs.length;
        for (int i = 0; i < count; i++) {
            // A trailing delimiter only shrinks count, so "abc_" gives "abc".
            if (cs[i] == delimiter) {
                // 在 count 中删除分隔符，表示 content 的文本实际长度也减去一
                count--;
                // 判断分隔符后面的一个位置是否越界，越界则分隔符为末端字母
                if (i + 1 < cs.length) {
                    // 前移分隔符后的所有文本位置
                    for (int j = i; j < count; j++) {
                        // Shifts the rest left over the delimiter. The character landing at i is
                        // then uppercased and i is rechecked, so "a__b" gives "aB".
                        cs[j] = cs[j + 1];
                    }
                    // 当前字符转为大写
                    cs[i] = Character.toUpperCase(cs[i]);
                    // 删除一次分隔符，元素索引 i 需要减一
                    i--;
                }
            }
        }
        // Lowercases the first kept character, so "_id" and "User_name" give "id" and "userName".
        cs[0] = Character.toLowerCase(cs[0]);
        return new String(cs, 0, count);
    }

    /**
     * <p>下划线命名文本转标准小驼峰命名文本</p>
     *
     * @param content 下划线命名文本
     * @return 下划线命名文本转标准小驼峰命名文本
     * @see FastFormatText#toCamelCase(String, char)
     */
    public static String underlineToCamelCase(final String content) {
        return toCamelCase(content, '_');
    }

    /**
     * <p>大驼峰转小写命名</p>
     *
     * @param content   小驼峰或大驼峰命名文本
     * @param delimiter 小写命名分隔符
     * @return 大驼峰转小写命名文本
     */
    public static String toLowerDelimiterCase(final String content, final char delimiter) {
        if (content == null) {
            return null;
        }
        if (content.isEmpty()) {
            return content;
        }
        final char[] cs = content.toCharArray();
        final StringBuilder builder = new StringBuilder(content.length());
        for (final char c : cs) {
            if (Character.isUpperCase(c)) {
                // Every uppercase letter gets its own delimiter: "UserName" gives "_user_name",
                // and "URL" gives "_u_r_l".
                builder.append(delimiter).append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * <p>大驼峰转下划线命名</p>
     *
     * @param content 小驼峰或大驼峰命名文本
     * @return 大驼峰转小写命名文本
     * @see FastFormatText#toLowerDelimiterCase(String, char)
     */
    public static String camelToUnderlineCase(final String content) {
        return toLowerDelimiterCase(content, '_');
    }

    /**
     * <p>将换行和连续空白替换为单个空格</p>
     *
     * @param content 文本
     * @return 合并为一行的文本
     */
    public static String toALine(final String content) {
        // \s+ covers tabs and line breaks. Leading and trailing runs become one space and are not
        // trimmed.
        return content.replaceAll("\\s+", " ");
    }
}
