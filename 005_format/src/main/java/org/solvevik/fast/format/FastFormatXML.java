package org.solvevik.fast.format;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p><strong>XML</strong></p>
 * <p>XML相关的格式化工具</p>
 * <ul>
 * <li>清除XML中非法的转义字符 {@link FastFormatXML#clean(String)}</li>
 * </ul>
 *
 */
public class FastFormatXML {
    /**
     * Matches decimal references only. Hex forms such as &#x1; are left untouched.
     */
    private static final Pattern PATTERN_TRANSFERENCE = Pattern.compile("&#(\\d+);");

    /**
     * <p>清除XML中非法的转义字符</p>
     *
     * @param xml         待处理的 XML 文本
     * @param replacement 待处理的 XML 文本中匹配非法的转义字符内容时，使用该内容引用替换
     * @return 清除DTD转义字符后的XML文本，否则返回原值
     */
    public static String clean(final String xml, final String replacement) {
        Matcher matcher = FastFormatXML.PATTERN_TRANSFERENCE.matcher(xml);
        Set<String> invalids = new HashSet<>();
        while (matcher.find()) {
            // A digit run too large for int counts as Integer.MAX_VALUE, which is no XML character.
            final int c = new BigInteger(matcher.group(1)).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
            // XML非法的编码
            if (XMLChar.isInvalid(c)) {
                final int start = matcher.start();
                final int end = matcher.end();
                String invalid = xml.substring(start, end);
                // The set keeps each distinct reference once for the alternation.
                invalids.add(invalid);
            }
        }
        if (invalids.isEmpty()) {
            // Returns the same instance when nothing is invalid.
            return xml;
        }
        // The matched texts hold only &, #, digits and ;, so they need no regex quoting.
        String join = String.join("|", invalids);
        String regex = String.format("(?:%s)", join);
        // replacement goes through replaceAll, so $ and \ in it act as group references and
        // escapes. By default "a&#1;b" gives "ab".
        return xml.replaceAll(regex, replacement);
    }

    /**
     * <p>清除XML中非法的转义字符</p>
     *
     * @param xml 待处理的 XML 文本
     * @return 清除DTD转义字符后的XML文本，否则返回原值
     * @see FastFormatXML#clean(String, String)
     */
    public static String clean(final String xml) {
        return FastFormatXML.clean(xml, "");
    }
}
