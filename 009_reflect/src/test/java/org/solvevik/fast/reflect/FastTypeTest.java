/*
 * Checks resolution of generic type arguments from superclasses, implemented interfaces and method
 * return types, plus the stack-based lookup of calling method and class, and the one-way matching
 * of Classes pairs. Each fixture class fixes its type arguments in a different place, so the tests
 * show where each lookup searches.
 */
package org.solvevik.fast.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.solvevik.fast.reflect.model.Classes;

public class FastTypeTest {

    @SuppressWarnings("serial")
    static class Strings extends ArrayList<String> {
    }

    abstract static class Numbers implements Comparable<Integer> {
    }

    abstract static class Plain implements Runnable {
    }

    /**
     * Plain binds no type argument, so the Long must come from Own's own Comparable<Long>.
     */
    abstract static class Own extends Plain implements Comparable<Long> {
    }

    static class Returns {
        List<String> list() {
            return null;
        }

        /**
         * The wildcard has no concrete class, so its slot in the expected array is null.
         */
        Map<String, ?> map() {
            return null;
        }

        /**
         * For a nested generic the first actual type is the raw List class, not the inner String.
         */
        List<List<String>> nested() {
            return null;
        }

        String text() {
            return null;
        }
    }

    /**
     * Each call here adds one stack frame, so "previous" refers back to the test method that
     * called it.
     */
    static class Caller {
        static String previousName() {
            return FastTrace.getPreviousCallMethodName();
        }

        static Class<?> previousClass() throws ClassNotFoundException {
            return FastTrace.getPreviousCallClass();
        }
    }

    @Test
    public void findsActualTypes() throws Exception {
        assertArrayEquals(new Class<?>[] { String.class }, FastType.getSuperOfActualType(Strings.class));
        assertEquals(Integer.class, FastType.getSuperOfFirstActualType(Numbers.class));
        assertEquals(Long.class, FastType.getSuperOfFirstActualType(Own.class));
        assertArrayEquals(new Class<?>[] { String.class }, FastType.getReturnTypeOfActualType(Returns.class.getDeclaredMethod("list")).get());
        assertArrayEquals(new Class<?>[] { String.class, null }, FastType.getReturnTypeOfActualType(Returns.class.getDeclaredMethod("map")).get());
        assertEquals(String.class, FastType.getReturnTypeOfFirstActualType(Returns.class.getDeclaredMethod("list")).get());
        assertEquals(List.class, FastType.getReturnTypeOfFirstActualType(Returns.class.getDeclaredMethod("nested")).get());
        assertFalse(FastType.getReturnTypeOfFirstActualType(Returns.class.getDeclaredMethod("text")).isPresent());
        try {
            // Neither Plain nor Runnable binds any type argument, so the lookup is expected to
            // throw.
            FastType.getSuperOfActualType(Plain.class);
            fail();
        } catch (RuntimeException expected) {
            // no type argument anywhere
        }
    }

    @Test
    public void tracesCalls() throws Exception {
        assertEquals("tracesCalls", FastTrace.getCurrentCallMethodName());
        assertEquals("tracesCalls", Caller.previousName());
        assertEquals(FastTypeTest.class, FastTrace.getCurrentCallClass());
        assertEquals(FastTypeTest.class, Caller.previousClass());
        assertEquals(FastTypeTest.class, FastTrace.getPreviousCallClass(0));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void matchesClassPairs() {
        // Matching is one-way: each class on the left must be assignable to the one in the same
        // position on the right, so swapping the pairs gives false.
        assertTrue(new Classes(Integer.class, String.class).equals(new Classes(Number.class, Object.class)));
        assertFalse(new Classes(Number.class, Object.class).equals(new Classes(Integer.class, String.class)));
    }
}
