package ZenriRel;

// The AES (Rijndael, 128-bit block) key schedule and single-block encryption and decryption over int round keys.
final class CipherUtil {
    private static final int[] SBOX = new int[256];
    private static final int[] INV_SBOX = new int[256];

    static {
        int p = 1;
        int q = 1;
        do {
            p = p ^ ((p << 1) & 0xFF) ^ ((p & 0x80) != 0 ? 0x1B : 0);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (x ^ 0x63) & 0xFF;
        } while (p != 1);
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++) {
            INV_SBOX[SBOX[i]] = i;
        }
    }

    private CipherUtil() {
    }

    private static int rotl8(int x, int shift) {
        return ((x << shift) | (x >>> (8 - shift))) & 0xFF;
    }

    private static int xtime(int b) {
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    private static int mul(int a, int b) {
        int r = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a = xtime(a);
            b >>>= 1;
        }
        return r;
    }

    private static int subWord(int w) {
        return (SBOX[w >>> 24] << 24) | (SBOX[(w >>> 16) & 0xFF] << 16) | (SBOX[(w >>> 8) & 0xFF] << 8) | SBOX[w & 0xFF];
    }

    static int expandKey(byte[] key, int offset, int length, int[] encryptKeys, int[] decryptKeys) {
        if (length != 16 && length != 24 && length != 32) {
            throw new ApiException(1002, "Invalid AES key length: " + length + " bytes.");
        }
        int nk = length / 4;
        int rounds = nk + 6;
        int total = 4 * (rounds + 1);
        int[] w = new int[total];
        for (int i = 0; i < nk; i++) {
            int o = offset + 4 * i;
            w[i] = ((key[o] & 0xFF) << 24) | ((key[o + 1] & 0xFF) << 16) | ((key[o + 2] & 0xFF) << 8) | (key[o + 3] & 0xFF);
        }
        int rcon = 1;
        for (int i = nk; i < total; i++) {
            int t = w[i - 1];
            if (i % nk == 0) {
                t = subWord((t << 8) | (t >>> 24)) ^ (rcon << 24);
                rcon = xtime(rcon);
            } else if (nk > 6 && i % nk == 4) {
                t = subWord(t);
            }
            w[i] = w[i - nk] ^ t;
        }
        System.arraycopy(w, 0, encryptKeys, 0, total);
        for (int r = 0; r <= rounds; r++) {
            System.arraycopy(w, 4 * (rounds - r), decryptKeys, 4 * r, 4);
        }
        return rounds;
    }

    private static void addRoundKey(byte[] s, int[] keys, int at) {
        for (int c = 0; c < 4; c++) {
            int k = keys[at + c];
            s[4 * c] ^= (byte) (k >>> 24);
            s[4 * c + 1] ^= (byte) (k >>> 16);
            s[4 * c + 2] ^= (byte) (k >>> 8);
            s[4 * c + 3] ^= (byte) k;
        }
    }

    private static void shiftRows(byte[] s, boolean inverse) {
        byte[] t = s.clone();
        for (int r = 1; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                int from = inverse ? (c - r + 4) % 4 : (c + r) % 4;
                s[4 * c + r] = t[4 * from + r];
            }
        }
    }

    private static void mixColumns(byte[] s, int[] m) {
        for (int c = 0; c < 4; c++) {
            int a0 = s[4 * c] & 0xFF, a1 = s[4 * c + 1] & 0xFF, a2 = s[4 * c + 2] & 0xFF, a3 = s[4 * c + 3] & 0xFF;
            s[4 * c] = (byte) (mul(a0, m[0]) ^ mul(a1, m[1]) ^ mul(a2, m[2]) ^ mul(a3, m[3]));
            s[4 * c + 1] = (byte) (mul(a0, m[3]) ^ mul(a1, m[0]) ^ mul(a2, m[1]) ^ mul(a3, m[2]));
            s[4 * c + 2] = (byte) (mul(a0, m[2]) ^ mul(a1, m[3]) ^ mul(a2, m[0]) ^ mul(a3, m[1]));
            s[4 * c + 3] = (byte) (mul(a0, m[1]) ^ mul(a1, m[2]) ^ mul(a2, m[3]) ^ mul(a3, m[0]));
        }
    }

    private static void substitute(byte[] s, int[] box) {
        for (int i = 0; i < 16; i++) {
            s[i] = (byte) box[s[i] & 0xFF];
        }
    }

    static void encryptBlock(byte[] block, int[] keys, int rounds) {
        addRoundKey(block, keys, 0);
        for (int r = 1; r <= rounds; r++) {
            substitute(block, SBOX);
            shiftRows(block, false);
            if (r < rounds) {
                mixColumns(block, new int[] { 2, 3, 1, 1 });
            }
            addRoundKey(block, keys, 4 * r);
        }
    }

    static void decryptBlock(byte[] block, int[] keys, int rounds) {
        addRoundKey(block, keys, 0);
        for (int r = 1; r <= rounds; r++) {
            shiftRows(block, true);
            substitute(block, INV_SBOX);
            addRoundKey(block, keys, 4 * r);
            if (r < rounds) {
                mixColumns(block, new int[] { 14, 11, 13, 9 });
            }
        }
    }
}
