/*
 * Checks the formatting helpers by calling their static methods with fixed inputs and comparing
 * each result with a literal. The areas covered are capital Chinese money amounts, percentages and
 * decimal rounding, text case conversion, automatic size and duration units, and removal of
 * invalid character references from XML. The number test changes the JVM's default format locale
 * and restores it in a finally block, so later tests in the same JVM see the original locale.
 */
package org.solvevik.fast.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.SimpleLogger;

public class FastFormatTest {

    @Test
    public void writesMoneyInCapitals() throws Exception {
        assertEquals("零伍分", FastFormatFund.toUpperMoney(0.05, true));
        assertEquals("叁角", FastFormatFund.toUpperMoney(0.3, true));
        // For 1001, the skipped hundreds and tens digits are expected to collapse into a single
        // zero, and "元整" closes an amount with no fractional part.
        assertEquals("壹仟零壹元整", FastFormatFund.toUpperMoney(1001, true));
        assertEquals("壹万零壹拾元整", FastFormatFund.toUpperMoney(10010, true));
        assertEquals("壹亿元整", FastFormatFund.toUpperMoney(100000000, true));
        assertEquals("壹亿零壹元整", FastFormatFund.toUpperMoney(100000001, true));
        assertEquals("壹佰零壹元整", FastFormatFund.toUpperMoney(101, true));
        assertEquals("贰角玖分", FastFormatFund.toUpperMoney(0.29, false));
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", FastFormatFund.toUpperMoney(1234.56, true));
        // The flag changes how the fraction is handled. With true, 1.999 is expected to round up
        // to a whole 2, and with false (next line) it is expected to keep 1.99.
        assertEquals("贰元整", FastFormatFund.toUpperMoney(1.999, true));
        assertEquals("壹元玖角玖分", FastFormatFund.toUpperMoney(1.999, false));
        // fail() throws an AssertionError, which is an Error and not an Exception, so the catch
        // below cannot swallow it. Only an exception thrown by toUpperMoney reaches the message
        // check.
        try {
            FastFormatFund.toUpperMoney(1e13, true);
            fail();
        } catch (Exception expected) {
            assertEquals("超过最大计量单位", expected.getMessage());
        }

        // Both null and blank input are expected to parse as 0 rather than throw.
        assertEquals(0D, FastFormatFund.toNumber(null), 0);
        assertEquals(0D, FastFormatFund.toNumber(" "), 0);
        assertEquals(1.5D, FastFormatFund.toNumber("1.5"), 0);
    }

    @Test
    public void formatsNumbers() throws Exception {
        assertEquals("25.25%", FastFormatNumber.percent(0.2525));
        assertEquals("25%", FastFormatNumber.percent(0.25));
        // 1.125 goes to 1.12 but 1.375 goes to 1.38, which matches half-even rounding: 2 is even
        // and stays, 7 is odd and goes up.
        assertEquals(1.12, FastFormatNumber.keepDecimal(1.125), 0);
        assertEquals(1.38, FastFormatNumber.keepDecimal(1.375), 0);

        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // Germany's format uses a comma as the decimal separator, so this setting exposes any
        // rounding that goes through locale-formatted text.
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        // The loader's parent is null, so it sees only JDK classes and these three locations.
        // FastFormatNumber is therefore loaded and initialized anew while the German locale is in
        // effect, instead of reusing the copy already loaded by the test.
        URL[] urls = { codeSource(FastFormatNumber.class), codeSource(LoggerFactory.class), codeSource(SimpleLogger.class) };
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            // The freshly loaded class is a different runtime type from the imported one, so it
            // must be reached by reflection, and passing true runs its static initializers now.
            Method keep = Class.forName(FastFormatNumber.class.getName(), true, loader).getMethod("keepDecimal", double.class);
            assertEquals(1.12, (double) keep.invoke(null, 1.125), 0);
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, locale);
        }
    }

    /**
     * Returns the jar or directory the class was loaded from, which becomes one URL of the
     * isolated loader.
     */
    private static URL codeSource(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    public void convertsText() {
        assertEquals("Abc", FastFormatText.toFirstUpper("abc"));
        assertEquals("aBC", FastFormatText.toFirstLower("ABC"));
        assertEquals("userName", FastFormatText.underlineToCamelCase("User_name"));
        assertEquals("id", FastFormatText.underlineToCamelCase("_id"));
        assertEquals("aB", FastFormatText.underlineToCamelCase("a__b"));
        assertEquals("abc", FastFormatText.underlineToCamelCase("abc_"));
        assertEquals("aBC", FastFormatText.toCamelCase("a-b-c", '-'));
        assertNull(FastFormatText.toCamelCase(null, '-'));
        assertEquals("", FastFormatText.underlineToCamelCase(""));
        assertEquals("_user_name", FastFormatText.camelToUnderlineCase("UserName"));
        assertEquals("a-b", FastFormatText.toLowerDelimiterCase("aB", '-'));
        // Tab, newline and carriage return are expected to become spaces, and runs of whitespace
        // to fold into one space, while the single spaces at each end are kept.
        assertEquals(" a b ", FastFormatText.toALine("\ta \n\r b "));
    }

    @Test
    public void choosesUnits() {
        assertEquals("500.00B", FastFormatUnit.toAutoFileSizeUnit(500));
        // The size steps are 1024-based: 2705326 / 1048576 ≈ 2.58, printed with two decimals.
        assertEquals("2.58MB", FastFormatUnit.toAutoFileSizeUnit(2705326));
        // The input is in milliseconds: 187200000 ms is 52 hours, that is 2 days and 4 hours.
        assertEquals("2天4小时", FastFormatUnit.toAutoDateUnit(187200000));
        assertEquals("0秒", FastFormatUnit.toAutoDateUnit(999));
        // Unlike toAutoDateUnit, the input here is in seconds, so 70 becomes one minute and ten
        // seconds.
        assertEquals("00:01:00", FastFormatUnit.toAutoDateUnit24H(60));
        assertEquals("00:01:10", FastFormatUnit.toAutoDateUnit24H(70));
    }

    @Test
    public void cleansXml() {
        assertEquals("<a>xy</a>", FastFormatXML.clean("<a>x&#1;y&#1;</a>"));
        // The second argument replaces each removed reference instead of dropping it, while the
        // valid &#65; is kept.
        assertEquals("<a>&#65;?</a>", FastFormatXML.clean("<a>&#65;&#2;</a>", "?"));
        String valid = "<a>&#65;&#x1;</a>";
        // assertSame means that when nothing needs cleaning, the very same String instance is
        // expected back.
        assertSame(valid, FastFormatXML.clean(valid));
    }
}
