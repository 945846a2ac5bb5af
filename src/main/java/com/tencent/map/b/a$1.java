/*
 * Compares a signature's leading digits with a value its owner derives from the key.
 */
package com.tencent.map.b;

/**
 * 签名归属校验：签名前三位（32 进制，高位在前）须等于密钥散列值模 32768
 */
final class a$1
{
    private final a owner;

    a$1(a owner, byte unused)
    {
        this.owner = owner;
    }

    boolean a(String key, String signature)
    {
        int value = 0;
        for (int n = 0; n < 3; n++)
        {
            // Reads three characters as base-32 digits, most significant first: "VVV" gives
            // (31*32+31)*32+31 = 32767, the largest value, which matches the modulo range.
            value = value * 32 + i.a(signature.charAt(n));
        }
        return value == a.access$2000(owner, key) % 32768;
    }
}
