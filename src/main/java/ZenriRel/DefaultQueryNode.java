/*
 * Storage client with a no-argument form and one bound to a source node.
 */
package ZenriRel;

public class DefaultQueryNode extends StorageClient {

  public DefaultQueryNode() {

  }

  public DefaultQueryNode(SourceNode sourceNode) {
      super(sourceNode);
  }
}
