/*
 * Validates a key and signature through one lazily created instance: once the i and a$1 checks
 * pass, a checksum folded over the signature's first 27 characters must select its characters 27
 * and 28. access$2000 supplies a$1 with a string hash.
 */
package com.tencent.map.b;

/**
 * 签名校验（单例）
 */
public final class a
{
    private static a a_4 = null;
    
    /**
     * 私有构造，禁止通过构造函数创建对象
     */
    private a()
    {

    }

    /**
     * 字符串散列值，供 a$1 使用
     */
    static int access$2000(a owner, String s)
    {
        int length = s.length();
        int sum = 0;
        for (int i = 0; i < length; i++)
        {
            sum += com.tencent.map.b.i.a(s.charAt(i));
        }
        // Addition binds tighter than ^, so this is (length * 129) ^ sum; length 2 with sum 10
        // gives 258 ^ 10 = 264.
        return (length << 7) + length ^ sum;
    }

    /**
     * 获取对象
     * @return 返回单例对象
     */
    public static synchronized a a()
    {
        if (a_4 == null)
        {
            a_4 = new a();
        }
        return a_4;
    }
    
    /**
     * 验证签名，末两位字符须与前 27 位的校验值相符
     */
    public final boolean a(String key, String signature)
    {
        int checksum, i;
        boolean valid = false;
        
        if ( com.tencent.map.b.i.a(key) && com.tencent.map.b.i.b(signature) )
        {
            if ( new a$1(this, (byte) 0).a(key, signature) )
            {
                for(checksum = 0, i = 0; i < 27; ++i)
                {
                    checksum = com.tencent.map.b.i.b[ 0xFF & (checksum ^ com.tencent.map.b.i.a(signature.charAt(i))) ]
                                ^ (0xFF & (checksum >> 8));
                }
                // Bits 0–4 of the checksum pick the expected character 27 and bits 5–9 pick
                // character 28; checksum 69 picks indices 5 and 2.
                if ( signature.charAt(27) == com.tencent.map.b.i.a.charAt(0x1f & checksum)
                     && signature.charAt(28) == com.tencent.map.b.i.a.charAt(0x1f & (checksum >> 5)) )
                {
                    valid = true;
                }
            }
        }
        return valid;
    }
}
