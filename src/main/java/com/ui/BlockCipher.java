/*
 * Packs the bytes little-endian into ints, appends the byte count, and mixes all the words in
 * place with mx(). decode() runs the same rounds backward from the final sum, so decrypt() undoes
 * encrypt() only with the same four-word key.
 */
package com.ui;

/**
 * XXTEA-style block cipher over 32-bit words with a 128-bit key. The plain length is stored in an
 * extra trailing word, so any byte length round-trips; the output is a multiple of 4 bytes and at
 * least 8.
 */
public class BlockCipher
{
    private static final int DELTA = 0x9e3779b9;

    public static byte[] encrypt(byte[] data, int[] key)
    {
        // One word per 4 bytes, rounded up, plus the length word, and at least 2: 5 bytes give 3
        // words (12 bytes), and empty input gives 2.
        int words = Math.max(2, (data.length + 3) / 4 + 1);
        int[] v = new int[words];
        for (int i = 0; i < data.length; i++)
        {
            v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        // The stored length lets decrypt() drop the zero padding in the last data word.
        v[words - 1] = data.length;
        encode(v, key);
        return toBytes(v);
    }

    public static byte[] decrypt(byte[] data, int[] key)
    {
        if (data.length < 8 || (data.length & 3) != 0)
            throw new IllegalArgumentException("not an encrypted block: " + data.length + " bytes");
        int[] v = new int[data.length / 4];
        for (int i = 0; i < data.length; i++)
        {
            v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        decode(v, key);
        int length = v[v.length - 1];
        // This is the only check after decoding: the length must fit in the words before it, e.g.
        // at most 8 for 12 bytes.
        if (length < 0 || length > (v.length - 1) * 4)
            throw new IllegalArgumentException("wrong key or damaged data");
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
        {
            result[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    private static byte[] toBytes(int[] v)
    {
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++)
        {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] key)
    {
        // (p & 3) ^ e is always 0 to 3, so key needs at least four entries.
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
    }

    private static void encode(int[] v, int[] key)
    {
        int n = v.length;
        // Fewer words get more rounds: 2 words run 32 rounds and 3 words run 23.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        while (rounds-- > 0)
        {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n - 1; p++)
            {
                int y = v[p + 1];
                // z carries the word just updated into the next step, and the last word uses v[0]
                // as its right neighbour.
                z = v[p] += mx(sum, y, z, p, e, key);
            }
            int y = v[0];
            z = v[n - 1] += mx(sum, y, z, p, e, key);
        }
    }

    private static void decode(int[] v, int[] key)
    {
        int n = v.length;
        int rounds = 6 + 52 / n;
        // Int overflow wraps, so this equals the sum that encode() reached after its last round.
        int sum = rounds * DELTA;
        int y = v[0];
        while (rounds-- > 0)
        {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n - 1; p > 0; p--)
            {
                int z = v[p - 1];
                // Walks from the end to the front, undoing the encode steps in reverse order, with
                // y holding the word just restored.
                y = v[p] -= mx(sum, y, z, p, e, key);
            }
            int z = v[n - 1];
            y = v[0] -= mx(sum, y, z, p, e, key);
            sum -= DELTA;
        }
    }
}
