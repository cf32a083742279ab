/*
 * Builds an algorithm identifier for MGF1 over SHA-1, encoding the hash parameters once, in the
 * constructor, into the parameters field.
 */
package ZenriRel;

class Mgf1Sha1Parameters extends AlgorithmIdentifier{

	HashAlgorithmParams mgfParameters = new HashAlgorithmParams();

	public Mgf1Sha1Parameters() {
		algorithm.oid = "1.2.840.113549.1.1.8"; // MGF1
		mgfParameters.fieldOptions.setFlag(false);
		mgfParameters.hashIdentifier.oid = "1.3.14.3.2.26"; // SHA-1
		parameters = mgfParameters.encode();

	}

}
