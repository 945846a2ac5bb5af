/*
 * Holds the 32-character alphabet, validators for key and signature strings, and a CRC-16 lookup
 * table filled once when the class loads.
 */
package com.tencent.map.b;

/**
 * 签名校验用的字母表与校验表
 */
final class i
{
    /**
     * 密钥与签名所用的 32 个字符
     */
    static final String a = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

    /**
     * CRC-16 表（反射多项式 0xA001）
     */
    static final int[] b = new int[256];

    static
    {
        for (int n = 0; n < 256; n++)
        {
            int crc = n;
            for (int k = 0; k < 8; k++)
            {
                // Shifts one bit out per round and XORs in the polynomial when that bit was 1, so
                // each entry is the CRC of the single byte n.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
            b[n] = crc;
        }
    }

    /**
     * 字符在字母表中的位置，不在其中为 -1
     */
    static int a(char c)
    {
        return a.indexOf(c);
    }

    /**
     * 密钥非空，且只含字母表中的字符
     */
    static boolean a(String key)
    {
        return key != null && key.length() > 0 && inAlphabet(key);
    }

    /**
     * 签名至少 29 位，且只含字母表中的字符
     */
    static boolean b(String signature)
    {
        return signature != null && signature.length() >= 29 && inAlphabet(signature);
    }

    /**
     * An empty string passes this loop, which is why the key check also needs a length above zero;
     * the alphabet has only uppercase letters, so any lowercase character fails.
     */
    private static boolean inAlphabet(String s)
    {
        for (int n = 0; n < s.length(); n++)
        {
            if (a(s.charAt(n)) < 0)
            {
                return false;
            }
        }
        return true;
    }
}
