/*
 * Declares an empty package-private subclass of AbstractEntry with no members.
 */
package ZenriRel;

class PlaceholderBase extends AbstractEntry {
}
