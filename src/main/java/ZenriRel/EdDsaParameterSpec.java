/*
 * Parameter spec that carries an EdDSA algorithm code; the constructor accepts only 3, 4, 5 or 6
 * and throws ApiException 280 for any other value.
 */
package ZenriRel;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaParameterSpec implements Serializable, AlgorithmParameterSpec
{
    private int algorithm;

    public EdDsaParameterSpec(int algorithm) throws ApiException
    {
        if (algorithm != 3 && algorithm != 4 && algorithm != 5 && algorithm != 6)
            throw new ApiException(280, "Invalid EdDSA algorithm.");

        this.algorithm = algorithm;
    }

    public int getAlgorithm()
    {
        return algorithm;
    }
}
