/*
 * Maps variant 512, 768 or 1024 to fixed rank and compression parameters, throwing for any other
 * number, and derives the public key, private key and ciphertext byte sizes from them when
 * constructed.
 */
package ZenriRel;

class MlKemParams
{
  public final int variantId;
  public final int rank;
  public final int eta1;
  public final int du;
  public final int eta2;
  public final int dv;
  public final int publicKeySize;
  public final int privateKeySize;
  public final int ciphertextSize;
  
  private MlKemParams(int variantId, int rank, int eta1, int du, int eta2, int dv)
  {
    this.variantId = variantId;
    this.rank = rank;
    this.eta1 = eta1;
    this.du = du;
    this.eta2 = eta2;
    this.dv = dv;
    publicKeySize = (polyVectorBytes(rank) + 32);
    // For 768, rank 3 gives publicKeySize 1152 + 32 = 1184 and privateKeySize 1152 + 1184 + 32 +
    // 32 = 2400.
    privateKeySize = (polyVectorBytes(rank) + publicKeySize + 32 + 32);
    // For 768 this is 32 * 10 * 3 + 32 * 4 = 960 + 128 = 1088 bytes.
    ciphertextSize = (compressedVectorBytes(rank, eta1) + compressedPolyBytes(du));
  }
  
  public static MlKemParams forVariant(int variantId)
    throws MlKemException
  {
    if (variantId == 512) {
      return new MlKemParams(variantId, 2, 10, 4, 3, 2);
    }
    if (variantId == 768) {
      return new MlKemParams(variantId, 3, 10, 4, 2, 2);
    }
    if (variantId == 1024) {
      return new MlKemParams(variantId, 4, 11, 5, 2, 2);
    }
    throw new MlKemException("Unsupported ML-KEM variant: " + variantId);
  }
  
  public static int polyVectorBytes(int rank)
  {
    return 384 * rank;
  }
  
  public static int compressedVectorBytes(int rank, int d)
  {
    return 32 * d * rank;
  }
  
  public static int compressedPolyBytes(int d)
  {
    return 32 * d;
  }
}
