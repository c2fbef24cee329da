/*
 * Static arithmetic and math helpers over boxed numbers and BigDecimal, with no instance state.
 * The Number-typed operations look at the runtime classes Integer, Long and Double and widen a
 * mixed pair to Long or Double, as Java's own numeric promotion would. Any other pairing raises
 * SeasarRuntimeException. The typed overloads for Integer, Long and BigDecimal skip that dispatch
 * and are picked by the compiler from the static argument types. The arithmetic, mod and abs
 * methods return null for a null argument, while sum treats null as zero and increment maps it to
 * zero. The BigDecimal math functions convert to double, call StrictMath or Math, and wrap the
 * double back in a BigDecimal, so their results are limited to double range and precision.
 */
package org.seasar.util;

import java.math.BigDecimal;

/**
 * 数値演算に関するユーティリティです。
 */
public final class MathUtil {

    /**
     * Private because the class is final and has only static members, so it is never meant to be
     * instantiated.
     */
    private MathUtil() {
    }

    /**
     * <code>Integer</code>型の0です。
     */
    public static Integer ZERO_INTEGER = new Integer(0);

    /**
     * <code>Integer</code>型の1です。
     */
    public static Integer ONE_INTEGER = new Integer(1);

    /**
     * <code>Long</code>型の0です。
     */
    public static Long ZERO_LONG = new Long(0L);

    /**
     * <code>BigDecimal</code>型の0です。
     */
    public static BigDecimal ZERO_BIGDECIMAL = new BigDecimal(0D);

    /**
     * <code>BigDecimal</code>型の0.5です。
     */
    public static BigDecimal HALF_BIGDECIMAL = new BigDecimal(0.5D);

    /**
     * 与えられた値の型と同じ型の0を返します。
     * 
     * @param target
     *            対象値
     * @return 与えられた値の型と同じ型の0
     */
    public static Number getZero(Number target) {
        // Only Integer, BigDecimal and Long are recognised, and the shared field instances are
        // returned rather than new objects.
        if (target instanceof Integer) {
            return ZERO_INTEGER;
        } else if (target instanceof BigDecimal) {
            return ZERO_BIGDECIMAL;
        } else if (target instanceof Long) {
            return ZERO_LONG;
        }
        // Reached for a null target and for any other Number subclass, such as Double, Float or
        // Short.
        return null;
    }

    /**
     * 与えられた値を１増やします。与えられた値が<code>null</code>の場合は<code>null</code>を返します。
     * <p>
     * 加算の際は数値型の調整処理は行いません。数値型の調整処理が必要な場合は
     * <code>add(Integer, Integer)</code>や<code>add(Number, Number)</code>を使用してください。
     * </p>
     * 
     * @param target
     *            値
     * @return 与えられた値を１増やした値
     */
    public static Integer inclement(Integer target) {
        // Null propagates here, unlike increment further down, which maps null to zero.
        if (target == null) return null;
        // Plain int addition, so Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE.
        return new Integer(target.intValue() + 1);
    }

    /**
     * <code>Integer</code>同士の加算を行います。
     * <p>
     * 加算の際は数値型の調整処理は行いません。数値型の調整処理が必要な場合は
     * <code>add(Number, Number)</code>を使用してください。
     * </p>
     * 
     * @param leftValue
     *            被加算
     * @param rightValue
     *            加算値
     * @return 加算結果
     */
    public static Integer add(Integer leftValue, Integer rightValue) {
        // The compiler picks this overload only when both arguments are statically Integer.
        // Number-typed expressions go to add(Number, Number) even if both hold Integers at run
        // time.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        // The sum wraps on int overflow instead of widening to Long; for example, MAX_VALUE + 1
        // gives MIN_VALUE.
        return new Integer(leftValue.intValue() + rightValue.intValue());
    }

    /**
     * <code>Number</code>同士の加算を行います。
     * 
     * @param leftValue
     *            被加算
     * @param rightValue
     *            加算値
     * @return 加算結果
     */
    public static Number add(Number leftValue, Number rightValue) {
        // The null check comes before any type check, so a null paired with an unsupported type
        // such as BigDecimal returns null instead of throwing.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        // Dispatch is on the left operand's class first, then the right's. The result takes the
        // wider type in the order Integer, Long, Double.
        if (leftValue instanceof Integer) {
            Integer leftInteger = (Integer) leftValue;
            if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                // Int addition; overflow wraps instead of promoting to Long.
                return new Integer(leftInteger.intValue() + rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                // Any Double operand makes the result a Double; for example, Integer 1 + Double
                // 2.5 gives Double 3.5.
                return new Double(leftInteger.intValue() + rightDouble.doubleValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                // The int is widened to long before adding, so Integer 1 + Long 2 gives Long 3,
                // and the sum cannot wrap at the int limit.
                return new Long(leftInteger.intValue() + rightLong.longValue());
            }
        }
        // Also reached when the left is Integer but the right matched none of the three branches.
        // The checks below then fail and control drops to the throw.
        if (leftValue instanceof Long) {
            Long leftLong = (Long) leftValue;
            if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Long(leftLong.longValue() + rightLong.longValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Long(leftLong.longValue() + rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                // Longs above 2^53 in magnitude can lose low-order digits when converted to
                // double.
                return new Double(leftLong.longValue() + rightDouble.doubleValue());
            }
        }
        if (leftValue instanceof Double) {
            Double leftDouble = (Double) leftValue;
            if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftDouble.doubleValue() + rightDouble.doubleValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Double(leftDouble.doubleValue() + rightInteger.intValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Double(leftDouble.doubleValue() + rightLong.longValue());
            }
        }
        // Any pairing outside Integer, Long and Double on either side ends here, for example
        // BigDecimal, Float or Short. The exception carries both operand classes as message
        // arguments.
        throw new SeasarRuntimeException("ESSR0028", new Object[] {
                leftValue.getClass(), rightValue.getClass() });

    }

    /**
     * <code>Number</code>同士の減算を行います。
     * 
     * @param leftValue
     *            被減数
     * @param rightValue
     *            減数
     * @return 減算結果
     */
    public static Number subtract(Number leftValue, Number rightValue) {
        // Same null rule, dispatch order and promotion as add; the left operand is the minuend.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        if (leftValue instanceof Integer) {
            Integer leftInteger = (Integer) leftValue;
            if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Integer(leftInteger.intValue() - rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftInteger.intValue() - rightDouble.doubleValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                // The int is widened first; for example, Integer 5 - Long 7 gives Long -2.
                return new Long(leftInteger.intValue() - rightLong.longValue());
            }
        }
        if (leftValue instanceof Long) {
            Long leftLong = (Long) leftValue;
            if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Long(leftLong.longValue() - rightLong.longValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Long(leftLong.longValue() - rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftLong.longValue() - rightDouble.doubleValue());
            }
        }
        if (leftValue instanceof Double) {
            Double leftDouble = (Double) leftValue;
            if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftDouble.doubleValue() - rightDouble.doubleValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Double(leftDouble.doubleValue() - rightInteger.intValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Double(leftDouble.doubleValue() - rightLong.longValue());
            }
        }
        // Unsupported operand classes fail here exactly as in add.
        throw new SeasarRuntimeException("ESSR0028", new Object[] {
                leftValue.getClass(), rightValue.getClass() });

    }

    /**
     * <code>Number</code>同士の乗算を行います。
     * 
     * @param leftValue
     *            被乗数
     * @param rightValue
     *            乗数
     * @return 乗算結果
     */
    public static Number multiply(Number leftValue, Number rightValue) {
        // Null handling and type dispatch mirror add.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        if (leftValue instanceof Integer) {
            Integer leftInteger = (Integer) leftValue;
            if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                // Int product, so 65536 * 65536 wraps to 0 instead of becoming a Long.
                return new Integer(leftInteger.intValue() * rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftInteger.intValue() * rightDouble.doubleValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                // Widening happens before the multiply, so Integer 65536 * Long 65536 gives Long
                // 4294967296.
                return new Long(leftInteger.intValue() * rightLong.longValue());
            }
        }
        if (leftValue instanceof Long) {
            Long leftLong = (Long) leftValue;
            if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Long(leftLong.longValue() * rightLong.longValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Long(leftLong.longValue() * rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftLong.longValue() * rightDouble.doubleValue());
            }
        }
        if (leftValue instanceof Double) {
            Double leftDouble = (Double) leftValue;
            if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftDouble.doubleValue() * rightDouble.doubleValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Double(leftDouble.doubleValue() * rightInteger.intValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Double(leftDouble.doubleValue() * rightLong.longValue());
            }
        }
        // Unsupported operand classes fail here exactly as in add.
        throw new SeasarRuntimeException("ESSR0028", new Object[] {
                leftValue.getClass(), rightValue.getClass() });

    }

    /**
     * <code>Number</code>同士の除算を行います。
     * 
     * @param leftValue
     *            被除数
     * @param rightValue
     *            除数
     * @return 除算結果
     */
    public static Number divide(Number leftValue, Number rightValue) {
        // Null handling and type dispatch mirror add.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        if (leftValue instanceof Integer) {
            Integer leftInteger = (Integer) leftValue;
            if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A
                // zero Integer divisor throws ArithmeticException.
                return new Integer(leftInteger.intValue() / rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                // Any Double operand switches to floating division: 7 / 2.0 gives 3.5. A zero
                // divisor yields Infinity or NaN rather than an exception.
                return new Double(leftInteger.intValue() / rightDouble.doubleValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Long(leftInteger.intValue() / rightLong.longValue());
            }
        }
        if (leftValue instanceof Long) {
            Long leftLong = (Long) leftValue;
            if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                // Long division, and the Integer and Long mixes, truncate toward zero and throw
                // ArithmeticException on a zero divisor.
                return new Long(leftLong.longValue() / rightLong.longValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Long(leftLong.longValue() / rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftLong.longValue() / rightDouble.doubleValue());
            }
        }
        if (leftValue instanceof Double) {
            Double leftDouble = (Double) leftValue;
            if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftDouble.doubleValue() / rightDouble.doubleValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Double(leftDouble.doubleValue() / rightInteger.intValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Double(leftDouble.doubleValue() / rightLong.longValue());
            }
        }
        // Unsupported operand classes fail here exactly as in add.
        throw new SeasarRuntimeException("ESSR0028", new Object[] {
                leftValue.getClass(), rightValue.getClass() });

    }

    /**
     * <code>Number</code>同士の剰余を行います。
     * 
     * @param leftValue
     *            左辺値
     * @param rightValue
     *            右辺値
     * @return 剰余結果
     */
    public static Number mod(Number leftValue, Number rightValue) {
        // Null handling and type dispatch mirror add.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        if (leftValue instanceof Integer) {
            Integer leftInteger = (Integer) leftValue;
            if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                // The remainder takes the sign of the dividend: -7 % 3 gives -1 and 7 % -3 gives
                // 1. A zero integral divisor throws ArithmeticException.
                return new Integer(leftInteger.intValue() % rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                // With a Double operand the remainder is floating: 7 % 2.5 gives 1.5, and a zero
                // divisor gives NaN.
                return new Double(leftInteger.intValue() % rightDouble.doubleValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Long(leftInteger.intValue() % rightLong.longValue());
            }
        }
        if (leftValue instanceof Long) {
            Long leftLong = (Long) leftValue;
            if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Long(leftLong.longValue() % rightLong.longValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Long(leftLong.longValue() % rightInteger.intValue());
            } else if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftLong.longValue() % rightDouble.doubleValue());
            }
        }
        if (leftValue instanceof Double) {
            Double leftDouble = (Double) leftValue;
            if (rightValue instanceof Double) {
                Double rightDouble = (Double) rightValue;
                return new Double(leftDouble.doubleValue() % rightDouble.doubleValue());
            } else if (rightValue instanceof Integer) {
                Integer rightInteger = (Integer) rightValue;
                return new Double(leftDouble.doubleValue() % rightInteger.intValue());
            } else if (rightValue instanceof Long) {
                Long rightLong = (Long) rightValue;
                return new Double(leftDouble.doubleValue() % rightLong.longValue());
            }
        }
        // Unsupported operand classes fail here exactly as in add.
        throw new SeasarRuntimeException("ESSR0028", new Object[] {
                leftValue.getClass(), rightValue.getClass() });
    }

    /**
     * 対象値を<code>Integer</code>と仮定して剰余を求めます。
     * 
     * @param leftValue
     *            左辺値
     * @param rightValue
     *            右辺値
     * @return 剰余
     */
    public static Integer mod(Integer leftValue, Integer rightValue) {
        // The compiler chooses this overload over mod(Number, Number) when both arguments are
        // statically Integer.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        // Same sign and zero-divisor rules as the int branch of mod(Number, Number).
        return new Integer(leftValue.intValue() % rightValue.intValue());
    }

    /**
     * 対象値を<code>Long</code>と仮定して剰余を求めます。
     * 
     * @param leftValue
     *            左辺値
     * @param rightValue
     *            右辺値
     * @return 剰余
     */
    public static Long mod(Long leftValue, Long rightValue) {
        // The compiler chooses this overload when both arguments are statically Long.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        // The remainder takes the dividend's sign, and a zero divisor throws ArithmeticException.
        return new Long(leftValue.longValue() % rightValue.longValue());
    }

    /**
     * 対象値を<code>BigDecimal</code>と仮定して剰余を求めます。
     * 
     * @param leftValue
     *            被除数
     * @param rightValue
     *            除数
     * @return 剰余
     */
    public static BigDecimal mod(BigDecimal leftValue, BigDecimal rightValue) {
        // Null on either side returns null before any conversion.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        // The remainder is taken on the double values, and new BigDecimal(double) keeps that
        // double's exact binary value. So 1.5 % 1 gives exactly 0.5, but 2.1 % 1 comes back with a
        // long binary expansion. A zero divisor yields NaN, which the constructor rejects with
        // NumberFormatException.
        return new BigDecimal(leftValue.doubleValue() % rightValue.doubleValue());
    }

    /**
     * 数の絶対値を返します。
     * 
     * @param target
     *            数
     * @return 絶対値
     */
    public static Number abs(Number target) {
        // Null returns null before the type checks.
        if (target == null) {
            return null;
        }
        // Handles Integer, BigDecimal and Long only; a Double or any other subclass reaches the
        // exception branch.
        if (target instanceof Integer) {
            Integer targetInteger = (Integer) target;
            // A non-negative value is returned as the same object, not a copy.
            if (targetInteger.compareTo(ZERO_INTEGER) >= 0) {
                return targetInteger;
            }
            // Negating Integer.MIN_VALUE wraps back to MIN_VALUE, so the result stays negative for
            // that one input.
            return new Integer(targetInteger.intValue() * -1);
        } else if (target instanceof BigDecimal) {
            BigDecimal targetBigDecimal = (BigDecimal) target;
            return targetBigDecimal.abs();
        } else if (target instanceof Long) {
            Long targetLong = (Long) target;
            if (targetLong.compareTo(ZERO_LONG) >= 0) {
                return targetLong;
            }
            return new Long(targetLong.longValue() * -1);
        } else {
            // The exception carries the value itself, not its class.
            throw new SeasarRuntimeException("ESSR0340", new Object[] { target });
        }

    }

    /**
     * 数の絶対値を返します。
     * 
     * @param a
     *            数
     * @return 絶対値
     */
    public static int abs(int a) {
        // For Integer.MIN_VALUE, -a wraps, so the result is MIN_VALUE itself, as with Math.abs.
        return (a < 0) ? -a : a;
    }

    /**
     * 数の絶対値を返します。
     * 
     * @param a
     *            数
     * @return 絶対値
     */
    public static long abs(long a) {
        // For Long.MIN_VALUE, -a wraps, so the result is Long.MIN_VALUE itself.
        return (a < 0) ? -a : a;
    }

    /**
     * 対象値を<code>Integer</code>と仮定して絶対値を返します。
     * 
     * @param target
     *            対象値
     * @return 絶対値
     */
    public static Integer abs(Integer target) {
        // Chosen for statically Integer arguments; unlike abs(Number), it never throws on type.
        if (target == null) {
            return null;
        }
        // Non-negative input is returned as is. Negatives are multiplied by -1, with the same
        // MIN_VALUE wrap as abs(int).
        if (target.compareTo(ZERO_INTEGER) >= 0) {
            return target;
        }
        return new Integer(target.intValue() * -1);
    }

    /**
     * 対象値を<code>Long</code>と仮定して絶対値を返します。
     * 
     * @param target
     *            対象値
     * @return 絶対値
     */
    public static Long abs(Long target) {
        if (target == null) {
            return null;
        }
        // Non-negative input is returned as is. Long.MIN_VALUE times -1 wraps back to itself.
        if (target.compareTo(ZERO_LONG) >= 0) {
            return target;
        }
        return new Long(target.longValue() * -1);
    }

    /**
     * 対象値を<code>BigDecimal</code>と仮定して絶対値を返します。
     * 
     * @param target
     *            対象値
     * @return 絶対値
     */
    public static BigDecimal abs(BigDecimal target) {
        if (target == null) {
            return null;
        }
        // BigDecimal.abs keeps the scale, so -1.50 gives 1.50.
        return target.abs();
    }

    /**
     * 与えられた値を１増やした値を返します。
     * 
     * @param arg
     *            数
     * @return 与えられた値を１増やした値
     */
    public static Integer increment(Integer arg) {
        // Null maps to zero, not one: increment(null) is 0 while increment(4) is 5. inclement
        // instead returns null for null.
        if (arg == null) {
            return MathUtil.ZERO_INTEGER;
        }
        // Wraps at Integer.MAX_VALUE like any int addition.
        return new Integer(arg.intValue() + 1);
    }

    /**
     * <p>
     * 与えられた数の符号を返します。
     * </p>
     * 
     * <p>
     * 与えられた数の符号は次の通りです。
     * </p>
     * 
     * <p>
     * <ul>
     * <li>正の場合: <code>1</code></li>
     * <li>0の場合: <code>0</code></li>
     * <li>負の場合: <code>-1</code></li>
     * </ul>
     * </p>
     * 
     * @param arg
     *            数
     * @return 与えられた数の符号
     */
    public static int sign(int arg) {
        // The three branches cover every int: sign(7) is 1, sign(-3) is -1 and sign(0) is 0.
        if (arg > 0) {
            return +1;
        } else if (arg < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * <p>
     * 与えられた数の符号を返します。
     * </p>
     * 
     * <p>
     * 与えられた数の符号は次の通りです。
     * </p>
     * 
     * <p>
     * <ul>
     * <li>正の場合: <code>1</code></li>
     * <li>0の場合: <code>0</code></li>
     * <li>負の場合: <code>-1</code></li>
     * </ul>
     * </p>
     * 
     * @param arg
     *            数
     * @return 与えられた数の符号
     */
    public static int sign(long arg) {
        // Same three-way test on a long; the result is still an int.
        if (arg > 0) {
            return +1;
        } else if (arg < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * <p>
     * 与えられた数の符号を返します。
     * </p>
     * 
     * <p>
     * 与えられた数の符号は次の通りです。
     * </p>
     * 
     * <p>
     * <ul>
     * <li>正の場合: <code>1</code></li>
     * <li>0の場合: <code>0</code></li>
     * <li>負の場合: <code>-1</code></li>
     * </ul>
     * </p>
     * 
     * @param arg
     *            数
     * @return 与えられた数の符号
     */
    public static int sign(double arg) {
        // NaN fails both comparisons and falls through to 0. So does -0.0, since -0.0 > 0.0 and
        // -0.0 < 0.0 are both false.
        if (arg > 0.0) {
            return +1;
        } else if (arg < 0.0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * <p>
     * 与えられた数の符号を返します。
     * </p>
     * 
     * <p>
     * 与えられた数の符号は次の通りです。
     * </p>
     * 
     * <p>
     * <ul>
     * <li>正の場合: <code>1</code></li>
     * <li>0の場合: <code>0</code></li>
     * <li>負の場合: <code>-1</code></li>
     * </ul>
     * </p>
     * 
     * @param arg
     *            数
     * @return 与えられた数の符号
     */
    public static int sign(BigDecimal arg) {
        // compareTo ignores scale, so 0.000 and 0 both give 0. A null argument throws
        // NullPointerException from this call.
        int compare = arg.compareTo(ZERO_BIGDECIMAL);
        if (compare > 0) {
            return +1;
        } else if (compare < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 与えられた数を0方向に切り捨てた整数を返します。
     * 
     * @param arg
     *            数
     * @return 与えられた数を0方向に切り捨てた整数
     */
    public static double trunc(double arg) {
        // Floor for positives and ceil for negatives both move toward zero: 2.7 gives 2.0 and -2.7
        // gives -2.0.
        if (arg > 0.0) {
            return Math.floor(arg);
        } else if (arg < 0.0) {
            return Math.ceil(arg);
        } else {
            // Reached for 0.0, -0.0 and NaN, so NaN truncates to 0.0 and negative zero loses its
            // sign.
            return 0.0;
        }
    }

    /**
     * 与えられた数を0方向に切り捨てた整数を返します。
     * 
     * @param arg
     *            数
     * @return 与えられた数を0方向に切り捨てた整数
     */
    public static BigDecimal trunc(BigDecimal arg) {
        // Same split as trunc(double). The floor and ceil helpers go through double, and a zero of
        // any scale returns the shared ZERO_BIGDECIMAL.
        int compare = arg.compareTo(ZERO_BIGDECIMAL);
        if (compare > 0) {
            return floor(arg);
        } else if (compare < 0) {
            return ceil(arg);
        } else {
            return ZERO_BIGDECIMAL;
        }
    }

    /**
     * arc cosineです。
     * 
     * @param a
     *            target
     * @return result
     */
    public static BigDecimal acos(BigDecimal a) {
        // Each math helper converts to double, calls StrictMath for platform-independent results,
        // and wraps the double in new BigDecimal(double). Inputs outside [-1, 1] give NaN, which
        // the constructor rejects with NumberFormatException.
        return new BigDecimal(StrictMath.acos(a.doubleValue()));
    }

    /**
     * arc sineです。
     * 
     * @param a
     *            target
     * @return result
     */
    public static BigDecimal asin(BigDecimal a) {
        // Same [-1, 1] domain as acos; outside it, the NaN result makes the constructor throw
        // NumberFormatException.
        return new BigDecimal(StrictMath.asin(a.doubleValue()));
    }

    /**
     * 逆正接(ラジアン)を返します。
     * 
     * @param a
     *            数値
     * @return 逆正接(ラジアン)
     */
    public static BigDecimal atan(BigDecimal a) {
        // Defined for every finite double, giving a result strictly between -π/2 and π/2.
        return new BigDecimal(StrictMath.atan(a.doubleValue()));
    }

    /**
     * y / x の逆正接をラジアンで返します。
     * 
     * @param y
     *            数値
     * @param x
     *            数値
     * @return y / x の逆正接をラジアン
     */
    public static BigDecimal atan2(BigDecimal y, BigDecimal x) {
        // Takes y first, then x. Both signs pick the quadrant, so atan2(1, -1) is 3π/4, while
        // atan(-1) is -π/4.
        return new BigDecimal(StrictMath.atan2(y.doubleValue(), x.doubleValue()));
    }

    /**
     * 与えられた値以上の最小の整数を返します。
     * 
     * @param a
     *            数値
     * @return 与えられた値以上の最小の整数
     */
    public static BigDecimal ceil(BigDecimal a) {
        // For example, 2.1 gives 3 and -2.1 gives -2; trunc relies on this for negatives.
        return new BigDecimal(StrictMath.ceil(a.doubleValue()));
    }

    /**
     * 余弦を返します。
     * 
     * @param a
     *            数値
     * @return 余弦
     */
    public static BigDecimal cos(BigDecimal a) {
        // The argument is in radians; radians converts from degrees.
        return new BigDecimal(StrictMath.cos(a.doubleValue()));
    }

    /**
     * ラジアンを度に変換します。
     * 
     * @param angrad
     *            数値
     * @return 度
     */
    public static BigDecimal degrees(BigDecimal angrad) {
        // Multiplies by 180 before dividing by Math.PI, in plain double arithmetic rather than
        // StrictMath. An input of Math.PI gives 180 up to double rounding.
        return new BigDecimal(angrad.doubleValue() * 180d / Math.PI);
    }

    /**
     * <code>e</code>の数値乗を返します。
     * 
     * @param a
     *            数値
     * @return <code>e</code>の数値乗
     */
    public static BigDecimal exp(BigDecimal a) {
        // Large arguments overflow to Infinity, which new BigDecimal(double) rejects with
        // NumberFormatException. Very negative arguments underflow to 0.
        return new BigDecimal(StrictMath.exp(a.doubleValue()));
    }

    /**
     * 与えられた値以下の最大の整数を返します。
     * 
     * @param a
     *            数値
     * @return 与えられた値以下の最大の整数
     */
    public static BigDecimal floor(BigDecimal a) {
        // For example, 2.7 gives 2 and -2.7 gives -3; trunc uses this for positives.
        return new BigDecimal(StrictMath.floor(a.doubleValue()));
    }

    /**
     * 自然対数を返します。
     * 
     * @param a
     *            数値
     * @return 自然対数
     */
    public static BigDecimal ln(BigDecimal a) {
        // Zero gives -Infinity and negatives give NaN, and both make the BigDecimal constructor
        // throw NumberFormatException.
        return new BigDecimal(StrictMath.log(a.doubleValue()));
    }

    /**
     * 数値乗を返します。
     * 
     * @param a
     *            底となる数値
     * @param b
     *            指数となる数値
     * @return 数値乗
     */
    public static BigDecimal pow(BigDecimal a, BigDecimal b) {
        // A negative base with a non-integer exponent, such as -8 to the power 1/3, yields NaN and
        // so NumberFormatException.
        return new BigDecimal(StrictMath.pow(a.doubleValue(), b.doubleValue()));
    }

    /**
     * 度をラジアンに変換します。
     * 
     * @param angdeg
     *            度
     * @return ラジアン
     */
    public static BigDecimal radians(BigDecimal angdeg) {
        // Divides by 180, then multiplies by Math.PI, the reverse order of degrees.
        return new BigDecimal(angdeg.doubleValue() / 180d * Math.PI);
    }

    /**
     * <code>Math.random()</code>を呼びます。
     * 
     * @return <code>Math.random()</code>の実行結果
     */
    public static BigDecimal random() {
        // The result lies in [0, 1) and holds the exact binary value of the double, so it usually
        // has many digits.
        return new BigDecimal(Math.random());
    }

    /**
     * <code>Math.round(double)</code>を呼びます。
     * 
     * @param a
     *            変換元
     * @return <code>Math.round(double)</code>の実行結果
     */
    public static Long round(BigDecimal a) {
        // Math.round rounds halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2. The
        // result is a Long, unlike the neighbouring helpers.
        return new Long(Math.round(a.doubleValue()));
    }

    /**
     * sineです。
     * 
     * @param a
     *            target
     * @return result
     */
    public static BigDecimal sin(BigDecimal a) {
        // Same conversion path as cos; the argument is in radians.
        return new BigDecimal(StrictMath.sin(a.doubleValue()));
    }

    /**
     * 数値の平方根を返します。
     * 
     * @param a
     *            数値
     * @return 数値の平方根
     */
    public static BigDecimal sqrt(BigDecimal a) {
        // Negative input gives NaN, so the constructor throws NumberFormatException.
        return new BigDecimal(StrictMath.sqrt(a.doubleValue()));
    }

    /**
     * 正接を返します。
     * 
     * @param a
     *            数値
     * @return 正接
     */
    public static BigDecimal tan(BigDecimal a) {
        // Near odd multiples of π/2 the result grows very large but stays finite, since π/2 is not
        // exactly representable as a double.
        return new BigDecimal(StrictMath.tan(a.doubleValue()));
    }

    /**
     * 合計を返します。
     * <p>
     * 引数の指定された値が<code>null</code>の場合は、0として計算を行います。
     * </p>
     * 
     * @param a
     *            数値1
     * @param b
     *            数値2
     * @return 数値1+数値2
     */
    public static BigDecimal sum(BigDecimal a, BigDecimal b) {
        BigDecimal valueA = a;
        BigDecimal valueB = b;
        // Null on either side is replaced by zero, so sum(null, 1.5) gives 1.5 and sum(null, null)
        // gives zero. add, by contrast, returns null for a null operand.
        if (valueA == null) {
            valueA = ZERO_BIGDECIMAL;
        }
        if (valueB == null) {
            valueB = ZERO_BIGDECIMAL;
        }
        // BigDecimal.add uses the larger scale of the two operands, so 1.50 + 2 gives 3.50.
        return valueA.add(valueB);
    }

    /**
     * 大きい方の値を返します。
     * 
     * @param a
     *            Comparable値1
     * @param b
     *            Comparable値2
     * @return 大きい方の値
     */
    public static Comparable max(Comparable a, Comparable b) {
        // Both values must be mutually comparable; mixing Integer and Long raises the
        // ClassCastException thrown by the receiver's compareTo.
        if ((a != null) && (b != null)) {
            int compareTo = a.compareTo(b);
            // On a tie, the first argument a is returned.
            if (compareTo >= 0) {
                return a;
            } else {
                return b;
            }
        } else if (a == null) {
            return b;
        } else {
            return a;
        }
    }

    /**
     * 小さい方の値を返します。
     * 
     * @param a
     *            Comparable値1
     * @param b
     *            Comparable値2
     * @return 小さい方の値
     */
    public static Comparable min(Comparable a, Comparable b) {

        // Null handling and comparability rules are the same as in max.
        if ((a != null) && (b != null)) {
            int compareTo = a.compareTo(b);
            // On a tie, the first argument a is returned here too.
            if (compareTo <= 0) {
                return a;
            } else {
                return b;
            }
        } else if (a == null) {
            return b;
        } else {
            return a;
        }
    }
}
