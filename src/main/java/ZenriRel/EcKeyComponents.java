package ZenriRel;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

// The parts of an EC private key on a named curve; the JDK resolves the curve's OID and size.
class EcKeyComponents {
    public byte[] sValue = ThreadUtil.EMPTY_BYTES;
    public byte[] firstComponent = ThreadUtil.EMPTY_BYTES;
    public byte[] secondComponent = ThreadUtil.EMPTY_BYTES;
    private byte[] curveOid = ThreadUtil.EMPTY_BYTES;
    private int length = 0;

    public void setCurveName(String curveName) {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(new ECGenParameterSpec(curveName));
            curveOid = params.getEncoded();
            length = (params.getParameterSpec(ECParameterSpec.class).getCurve().getField().getFieldSize() + 7) / 8;
        } catch (Exception ex) {
            throw new ApiException(280, "Unsupported elliptic curve: " + curveName);
        }
    }

    public int getLength() {
        return length;
    }

    public byte[] getCurveOid() {
        return curveOid;
    }

    public static byte[] fitToLength(byte[] value, int length) {
        int start = 0;
        while (start < value.length - 1 && value[start] == 0 && value.length - start > length) {
            start++;
        }
        int count = value.length - start;
        byte[] out = new byte[Math.max(length, count)];
        System.arraycopy(value, start, out, out.length - count, count);
        return out;
    }
}
