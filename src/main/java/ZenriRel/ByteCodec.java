package ZenriRel;

/**
 * Codec that splits one byte array into parts and joins parts back into one array.
 */
public abstract class ByteCodec extends CodecBase
{
	/**
	 * Splits data into a set of parts.
	 * 
	 * @param secret Data to split.
	 * @return Set of parts.
	 * @throws MlKemException on failure.
	 */
	public abstract byte[][] split(byte[] secret) throws MlKemException;
	
	/**
	 * Joins a set of parts into a single byte array.
	 * 
	 * @param shares Parts to join.
	 * @return The joined data. 
	 * @throws MlKemException on failure.
	 */
	public abstract byte[] join(byte[][] shares) throws MlKemException;
	
	/**
	 * Applies the given parameters to this codec; failures surface as MlKemException.
	 */
	public abstract void configure(CodecParameters parameters) throws MlKemException;
}
