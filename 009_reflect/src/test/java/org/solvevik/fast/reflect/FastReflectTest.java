/*
 * Builds small fixture classes and checks the reflection helpers against them. A runtime marker
 * sits on fields and methods across the A, B, C hierarchy, Inner and Outer form a bean for
 * flattening and field setting, and the static and instance methods have known parameter names.
 * The tests cover annotation lookup with and without superclasses and private members, bean
 * flattening into path keys, field and method streams, type classification, reflective setting,
 * and reading parameter names back, including the abstract-method error.
 */
package org.solvevik.fast.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.solvevik.fast.reflect.exception.NotGetAbstractMethodArgsName;

public class FastReflectTest {

    /**
     * Runtime retention is required for the marker to be visible through reflection at all.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Mark {
    }

    public static class A {
        @Mark
        private String a;

        @Mark
        public void a() {
        }
    }

    /**
     * B declares nothing, so lookups from C must pass over an empty level to reach A's members.
     */
    public static class B extends A {
    }

    public static class C extends B {
        @Mark
        public String c;
        @Mark
        private String hidden;

        @Mark
        public void c() {
        }
    }

    public static class Inner {
        private String name = "a001";

        public String getName() {
            return name;
        }
    }

    public static class Outer {
        private Inner a1 = new Inner();
        private String name = "b001";
        /**
         * This field stays null and has a getter; direct also stays null and has no accessors at
         * all.
         */
        private String none;
        private String direct;

        public Inner getA1() {
            return a1;
        }

        public String getName() {
            return name;
        }

        /**
         * The appended "!" shows whether a reflective set went through this setter or wrote the
         * field directly.
         */
        public void setName(String name) {
            this.name = name + "!";
        }

        public String getNone() {
            return none;
        }
    }

    public static class Nested {
        /**
         * The long parameter takes two local slots, so names for big, small and text cannot be
         * found by assuming one slot per parameter.
         */
        public static String mix(long big, int small, String text) {
            String local = text + big + small;
            return local;
        }
    }

    public abstract static class Abstract {
        public abstract void run(int times);
    }

    static int add(int left, int right) {
        int sum = left + right;
        return sum;
    }

    /**
     * An instance method has this in slot 0, so its parameter names start one slot later than in
     * the static add.
     */
    String join(String first, int second) {
        return first + second;
    }

    private static Set<String> names(Stream<? extends Member> members) {
        return members.map(Member::getName).collect(Collectors.toSet());
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void findsAnnotatedMembers() {
        assertNotNull(FastAnnotation.getFieldAnnotation(C.class, "a", true, Mark.class));
        assertNull(FastAnnotation.getFieldAnnotation(Outer.class, "name", true, Mark.class));
        // Reading the three calls together: the first flag admits non-public fields (hidden, a)
        // and the second admits superclass fields (a). Both true gives c, hidden and a.
        assertEquals(set("c", "hidden", "a"), names(FastAnnotation.findFieldsByAnnotation(C.class, true, true, Mark.class).keySet().stream()));
        assertEquals(set("c"), names(FastAnnotation.findFieldsByAnnotation(C.class, false, true, Mark.class).keySet().stream()));
        assertEquals(set("c", "hidden"), names(FastAnnotation.findFieldsByAnnotation(C.class, true, false, Mark.class).keySet().stream()));

        List<Member> methods = new ArrayList<>();
        // Only A and C carry marked methods, so B contributes nothing.
        FastAnnotation.handleElementsByAnnotation(C.class, true, Mark.class, ElementType.METHOD, false, (m, mark) -> methods.add(m));
        assertEquals(set("c", "a"), names(methods.stream()));
        try {
            // TYPE is not a member kind, and the message is expected to start with the rejected
            // element type.
            FastAnnotation.handleElementsByAnnotation(C.class, true, Mark.class, ElementType.TYPE, false, (m, mark) -> {
            });
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("TYPE"));
        }
    }

    @Test
    public void flattensBean() throws Exception {
        Map<String, Object> expected = new HashMap<>();
        expected.put("a1.name", "a001");
        expected.put("name", "b001");
        // Nested beans become dotted paths such as "a1.name", while the null fields none and
        // direct are expected to be missing from the map.
        assertEquals(expected, FastConvert.toSimpleMap(new Outer()));
        assertEquals(set("a1_name", "name"), FastConvert.toSimpleMap(new Outer(), "_").keySet());
        assertNull(FastConvert.toSimpleMap(null));
    }

    @Test
    public void reflects() throws Exception {
        assertEquals(set("c", "hidden", "a"), names(FastReflect.bornFieldStream(C.class)));
        assertEquals(set("c", "a"), names(FastReflect.bornMethodStream(C.class)));
        assertEquals(set("run"), names(FastReflect.bornMethodStream(Runnable.class)));
        // Even after parallel() the field stream is expected to refuse to split.
        assertNull(FastReflect.bornFieldStream(C.class).parallel().spliterator().trySplit());
        assertEquals(3, FastReflect.getAllDeclaredFields(C.class).length);
        assertEquals(1, FastReflect.getAllDeclaredFields(C.class, f -> f.getName().equals("a")).length);

        assertEquals("length", FastReflect.findMethodFirst(String.class, "length").getName());
        try {
            FastReflect.findMethodFirst(String.class, "missing");
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof NoSuchMethodException);
        }

        // A one-dimensional array of simple values counts as simple, and an array of arrays does
        // not.
        assertTrue(FastReflect.isSimpleProperty(String[].class));
        assertFalse(FastReflect.isSimpleProperty(String[][].class));
        assertTrue(FastReflect.isSimpleValueType(Locale.class));
        assertFalse(FastReflect.isSimpleValueType(Object.class));
        assertEquals("ab", FastReflect.invokeMethod("a", "concat", new Class<?>[] { String.class }, new Object[] { "b" }));

        Outer outer = new Outer();
        FastReflect.set(Outer.class.getDeclaredField("name"), outer, "x");
        // The field's setter was used, so the stored value has the setter's "!" appended.
        assertEquals("x!", outer.getName());
        Field direct = Outer.class.getDeclaredField("direct");
        // direct has no setter, so the value is expected to be written straight into the field.
        FastReflect.set(direct, outer, "y");
        assertEquals("y", outer.direct);

        // The second flag decides whether wrapper types count as base types; void is excluded
        // either way.
        assertTrue(FastReflect.isBase(int.class, false));
        assertFalse(FastReflect.isBase(Integer.class, false));
        assertTrue(FastReflect.isBase(Integer.class, true));
        assertFalse(FastReflect.isBase(void.class, true));
        assertTrue(FastReflect.isBaseNumber(long.class));
        assertFalse(FastReflect.isBaseNumber(char.class));
    }

    @Test
    public void readsParameterNames() throws Exception {
        assertArrayEquals(new String[] { "left", "right" },
                FastReflect.getMethodParameterNames(FastReflectTest.class.getDeclaredMethod("add", int.class, int.class)));
        assertArrayEquals(new String[] { "first", "second" },
                FastReflect.getMethodParameterNames(FastReflectTest.class.getDeclaredMethod("join", String.class, int.class)));
        assertArrayEquals(new String[] { "big", "small", "text" },
                FastReflect.getMethodParameterNames(Nested.class.getMethod("mix", long.class, int.class, String.class)));
        // A method with no parameters is expected to give null, not an empty array.
        assertNull(FastReflect.getMethodParameterNames(Inner.class.getMethod("getName")));
        try {
            FastReflect.getMethodParameterNames(Abstract.class.getMethod("run", int.class));
            fail();
        } catch (NotGetAbstractMethodArgsName expected) {
            assertTrue(expected.getMessage().contains("run"));
        }
    }
}
