package ZenriRel;

// An elliptic curve key as a JWK holds it: curve, public point (x, y) and the private value d.
class EcKey {
    private int curve;
    private byte[] x = ThreadUtil.EMPTY_BYTES;
    private byte[] y = ThreadUtil.EMPTY_BYTES;
    private byte[] d = ThreadUtil.EMPTY_BYTES;

    public int getCurve() { return curve; }
    public void setCurve(int v) { curve = v; }

    public byte[] getX() { return x; }
    public void setX(byte[] v, int off, int len) { x = StringUtil2.copyRange(v, off, len); }

    public byte[] getY() { return y; }
    public void setY(byte[] v, int off, int len) { y = StringUtil2.copyRange(v, off, len); }

    public byte[] getPrivateKey() { return d; }
    public void setPrivateKey(byte[] v, int off, int len) { d = StringUtil2.copyRange(v, off, len); }

    public boolean isPublicOnly() { return d.length == 0; }

    public boolean isEmpty() { return x.length == 0 && y.length == 0 && d.length == 0; }

    public void clear()
    {
        curve = 0;
        x = ThreadUtil.EMPTY_BYTES;
        y = ThreadUtil.EMPTY_BYTES;
        d = ThreadUtil.EMPTY_BYTES;
    }

    public void copyFrom(EcKey other)
    {
        curve = other.curve;
        x = other.x.clone();
        y = other.y.clone();
        d = other.d.clone();
    }
}
