/*
 * Mixes a float's raw bits into a hash; for example, 1.0f with prime 31 and multiplier 1 gives
 * 1065353247.
 */
package com.cyvinia.core.identify;

public final class HashCombiner {
    public static int combineHash(float value, int prime, int multiplier) {
        // 核心：将浮点数的位模式视为整数，再与其他字段的哈希值组合
        return (prime + Float.floatToIntBits(value)) * multiplier;
    }
}
