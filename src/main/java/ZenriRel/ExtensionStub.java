/*
 * Declares a ConditionalFunction subclass that adds and overrides nothing.
 */
package ZenriRel;

public class ExtensionStub extends ConditionalFunction {

}
