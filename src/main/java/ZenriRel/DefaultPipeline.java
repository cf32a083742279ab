/*
 * A conditional source selector that is preset with the default source rule and adds no behavior
 * of its own.
 */
package ZenriRel;

public class DefaultPipeline extends ConditionalSourceSelector {
    public DefaultPipeline() {
        super(new DefaultSourceRule());
    }
}
