package ZenriRel;

public abstract class CodecBase {
    protected KeySizeRange[] keySizes = new KeySizeRange[0];
    protected int keySize;
}
