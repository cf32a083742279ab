/*
 * Holds an elliptic-curve private key as a scalar plus two further big-integer components, its
 * curve parameters and a curve name, and exposes them through the ECPrivateKey interface. The
 * encoded form is built on demand: each BigInteger is turned into bytes and fitted to the curve's
 * length, then the container encodes them.
 */
package ZenriRel;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

class EcPrivateKeyImpl implements ECPrivateKey
{
    protected BigInteger sValue = null;
    protected BigInteger firstComponent = null;
    protected BigInteger secondComponent = null;
    private ECParameterSpec spec;
    private String curveName;

    public EcPrivateKeyImpl(final BigInteger sValue, final BigInteger firstComponent, final BigInteger secondComponent, final ECParameterSpec spec, final String curveName) {
        this.sValue = sValue;
        this.firstComponent = firstComponent;
        this.secondComponent = secondComponent;
        this.spec = spec;
        this.curveName = curveName;
    }
    
    public BigInteger getS() {
        return sValue;
    }
    
    public String getAlgorithm() {
        return "ECC";
    }
    
    public String getFormat() {
        return "";
    }
    
    public byte[] getEncoded() {
        // The curve name is set before the three fitToLength calls because each of them takes
        // getLength from this same components object.
        final EcKeyContainer curveRoot = new EcKeyContainer();
        (curveRoot.key = new EcKeyComponents()).setCurveName(curveName);
        curveRoot.key.sValue = EcKeyComponents.fitToLength(sValue.toByteArray(), curveRoot.key.getLength());
        curveRoot.key.firstComponent = EcKeyComponents.fitToLength(firstComponent.toByteArray(), curveRoot.key.getLength());
        curveRoot.key.secondComponent = EcKeyComponents.fitToLength(secondComponent.toByteArray(), curveRoot.key.getLength());
        return curveRoot.encode();
    }
    
    public ECParameterSpec getParams() {
        return spec;
    }
}
