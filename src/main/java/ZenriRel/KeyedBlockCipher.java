/*
 * A 16-byte block cipher: the constructor expands the key with CipherUtil.expandKey into
 * keySchedule and stores the returned round count, and process encrypts or decrypts the inherited
 * block with that schedule according to mode.
 */
package ZenriRel;

class KeyedBlockCipher extends BaseBlockCipher
{
    private int[] keySchedule = new int[64];
    private int rounds = 10;

    KeyedBlockCipher(byte[] keyMaterial, byte[] initialVector, int mode, int flags, int digest)
    {
        super(initialVector, 16, 16, mode, flags, digest);

        // Modes 4, 3 and 6 take the encryption path, so the schedule lands in the slot matching
        // that path; the other output goes to a throwaway array.
        if (this.mode == 4 || this.mode == 3 || this.mode == 6)
        {
            this.rounds = CipherUtil.expandKey(keyMaterial, 0, keyMaterial.length, this.keySchedule, new int[64]);
        }
        else
        {
            this.rounds = CipherUtil.expandKey(keyMaterial, 0, keyMaterial.length, new int[64], this.keySchedule);
        }

        this.hasKey = true;
        this.ready = true;
    }

    @Override
    protected void process() throws Exception
    {
        // Must use the same mode test as the constructor, or the block would be run with the wrong
        // schedule.
        if (this.mode == 4 || this.mode == 3 || this.mode == 6)
        {
            CipherUtil.encryptBlock(this.block, this.keySchedule, this.rounds);
        }
        else
        {
            CipherUtil.decryptBlock(this.block, this.keySchedule, this.rounds);
        }
    }
}
