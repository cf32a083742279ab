/*
 * Contract for an element that evaluates into a given ValueHolder and can describe itself as text.
 */
package ZenriRel;

public interface Evaluable
{

    public abstract void evaluate(ValueHolder valueholder)
            throws Exception;

    public abstract String describe();
}
