/*
 * Declares navigation to named child tags, plain or at an index.
 */
package ZenriRel;

interface TagBuilder
{
  TagBuilder child(String name) throws ApiException3;
  IndexedTagBuilder indexedChild(String name, int index) throws ApiException3;
}
