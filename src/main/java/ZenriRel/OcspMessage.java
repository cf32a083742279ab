/*
 * Marker interface that adds no members beyond those of EdiListener.
 */
package ZenriRel;

public interface OcspMessage extends EdiListener
{
  
}
