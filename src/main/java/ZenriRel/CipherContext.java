package ZenriRel;

// An ML-KEM vector of rank polynomials with 256 coefficients each.
class CipherContext
{
    public final short[][] coefficients;

    public CipherContext(int rank)
    {
        this.coefficients = new short[rank][256];
    }
}
