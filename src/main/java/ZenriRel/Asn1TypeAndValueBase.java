/*
 * Declares an empty package-private subclass of AlgorithmIdentifier that adds no members.
 */
package ZenriRel;

class Asn1TypeAndValueBase extends AlgorithmIdentifier
{
}
