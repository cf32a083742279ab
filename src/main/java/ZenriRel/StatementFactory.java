/*
 * Declares one factory method that turns a request, a property map and options into a
 * ResolutionResult.
 */
package ZenriRel;

interface StatementFactory
{
  ResolutionResult createStatement(ApiRequest request, PropertyMap properties, RequestOptions options) throws ApiException3;
}
