/*
 * Expression that wraps an ArithmeticExpression as its element, while its text and translated flag
 * live in the base class.
 */
package ZenriRel;

public final class SourcedExpression extends Expression2 implements ApiMarker {

    private final ArithmeticExpression source;

    public SourcedExpression(ArithmeticExpression source) {
        // With no text, the base gets null text and is not translated.
        super(null, null, false);
        this.source = source;
    }

    public SourcedExpression(String exprString, final ArithmeticExpression source) {
        // The expression counts as translated exactly when the text is non-null.
        super(exprString, exprString, exprString != null);
        this.source = source;
    }

    public SourcedExpression(String exprString, final ArithmeticExpression source, boolean translated) {
        super(exprString, exprString, translated);
        this.source = source;
    }

    @Override
    public AbstractElement getElement() {
        return source;
    }

    @Override
    public boolean hasMarker(String markerName) {
        // No markers are ever reported.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when a source exists and reports itself empty; a null source counts as not
        // empty.
        return (source != null) && source.isEmpty();
    }

    @Override
    public Value getValue() {
        return isEmpty() ? source.getNode() : Value.nullValue();
    }

    @Override
	public Object clone()
	{
    	// The copy is rebuilt with the same text, source and translated flag, then copyFrom
    	// transfers the remaining base state; the source instance is shared.
    	SourcedExpression clone = new SourcedExpression(this.getText(), this.source, this.isTranslated() );
    	clone.copyFrom( this);
		return clone;
	}
}
