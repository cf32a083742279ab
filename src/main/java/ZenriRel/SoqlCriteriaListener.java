/*
 * Marker subtype of SoapResultListener that adds no members.
 */
package ZenriRel;

public interface SoqlCriteriaListener extends SoapResultListener {
}
