/*
 * Pins down MathUtil on boxed numbers: the four operations and mod take the wider of Integer, Long
 * and Double as result type, a null operand gives null, and BigDecimal or Float operands raise
 * SeasarRuntimeException with code ESSR0028. The other helpers are checked one case each.
 */
package org.seasar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void arithmeticFollowsTheResultTypeRules() {
        assertEquals(Integer.valueOf(5), MathUtil.add(Integer.valueOf(2), Integer.valueOf(3)));
        // Integer.MAX_VALUE + 1 comes back as Long 2147483648 instead of wrapping as int
        // arithmetic would.
        assertEquals(Long.valueOf(2147483648L),
                MathUtil.add(Integer.valueOf(Integer.MAX_VALUE), Long.valueOf(1)));
        assertEquals(Double.valueOf(1.5), MathUtil.subtract(Long.valueOf(2), Double.valueOf(0.5)));
        assertEquals(Long.valueOf(12), MathUtil.multiply(Long.valueOf(3), Integer.valueOf(4)));
        // -7 / 2 gives -3, truncating toward zero as Java integer division does.
        assertEquals(Integer.valueOf(-3), MathUtil.divide(Integer.valueOf(-7), Integer.valueOf(2)));
        // mod follows Java's remainder: 5.5 mod 2 is 1.5 and -7 mod 3 is -1, keeping the
        // dividend's sign.
        assertEquals(Double.valueOf(1.5), MathUtil.mod(Double.valueOf(5.5), Integer.valueOf(2)));
        assertEquals(Integer.valueOf(-1), MathUtil.mod(Integer.valueOf(-7), Integer.valueOf(3)));
    }

    @Test
    public void nullOperandGivesNull() {
        assertNull(MathUtil.add(null, Integer.valueOf(1)));
        assertNull(MathUtil.subtract(Integer.valueOf(1), null));
        assertNull(MathUtil.multiply(null, null));
        assertNull(MathUtil.divide(Double.valueOf(1), null));
        assertNull(MathUtil.mod((Number) null, Long.valueOf(1)));
    }

    @Test
    public void unsupportedOperandTypeThrowsESSR0028() {
        // One unsupported type sits on the left in one pair and on the right in the other, so both
        // positions are checked.
        Number[][] operands = { { new BigDecimal("1"), Integer.valueOf(1) },
                { Integer.valueOf(1), Float.valueOf(1) } };
        for (int i = 0; i < operands.length; ++i) {
            Number left = operands[i][0];
            Number right = operands[i][1];
            assertESSR0028(() -> MathUtil.add(left, right));
            assertESSR0028(() -> MathUtil.subtract(left, right));
            assertESSR0028(() -> MathUtil.multiply(left, right));
            assertESSR0028(() -> MathUtil.divide(left, right));
            assertESSR0028(() -> MathUtil.mod(left, right));
        }
    }

    private static void assertESSR0028(Runnable operation) {
        try {
            operation.run();
            fail();
        } catch (SeasarRuntimeException expected) {
            // Only the code prefix is compared, since the message goes on to list the arguments.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("ESSR0028"));
        }
    }

    @Test
    public void otherFunctions() {
        // The casts pick the Number overload, which here keeps the argument's type.
        assertEquals(Integer.valueOf(5), MathUtil.abs((Number) Integer.valueOf(-5)));
        assertEquals(Long.valueOf(5), MathUtil.abs((Number) Long.valueOf(-5)));
        assertEquals(-1, MathUtil.sign(-0.5));
        assertEquals(-2.0, MathUtil.trunc(-2.7), 0.0);
        assertEquals(0, new BigDecimal("2").compareTo(MathUtil.trunc(new BigDecimal("2.7"))));
        // getZero gives a shared constant for Long and none for Double.
        assertSame(MathUtil.ZERO_LONG, MathUtil.getZero(Long.valueOf(7)));
        assertNull(MathUtil.getZero(Double.valueOf(7)));
        // increment and inclement differ on null: the first gives 0, the second null.
        assertEquals(Integer.valueOf(0), MathUtil.increment(null));
        assertNull(MathUtil.inclement(null));
        assertEquals(Integer.valueOf(8), MathUtil.inclement(Integer.valueOf(7)));
        assertEquals(new BigDecimal("1.5"), MathUtil.sum(null, new BigDecimal("1.5")));
        assertEquals("b", MathUtil.max("a", "b"));
        assertEquals("a", MathUtil.min(null, "a"));
        // compareTo is used because BigDecimal equals also compares scale.
        assertEquals(0, new BigDecimal("3").compareTo(MathUtil.sqrt(new BigDecimal("9"))));
        // 2.5 rounds up to 3, returned as Long.
        assertEquals(Long.valueOf(3), MathUtil.round(new BigDecimal("2.5")));
    }

    @Test
    public void absOfUnsupportedTypeThrowsESSR0340() {
        try {
            MathUtil.abs((Number) Double.valueOf(-1.5));
            fail();
        } catch (SeasarRuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("ESSR0340"));
        }
    }
}
