/*
 * Tag handler for an element that must sit inside a select-style parent. It checks its placement
 * when it is built and, when processed, runs its children's handlers in document order within its
 * own tag scope.
 */
package ZenriRel;

import java.util.Enumeration;

public class ElementNode2 implements TagHandler {

    static final ProviderNames DEFAULT_PATHS = new ProviderNames("default", "rsb:default", "api:default", "arc:default");

    private String name = null;
    private TagElement element;

    /**
     * Placement is rejected early: the parent is validated and its name must match SELECT_NAMES,
     * otherwise a LocatedException names both tags.
     */
    public ElementNode2(TagElement e) throws LocatedException {
        this.element = e;

        this.name = DEFAULT_PATHS.resolveName(e);

        ElementValidator.validate(this.element.getParent());
        if(!SelectTag.SELECT_NAMES.matches(this.element.getParent().getName())) {
            throw new LocatedException(this.getName(), this.getName() + " cannot be a child of " + this.element.getParent().getName() + ".", this.element);
        }
    }

    @Override
    public void process(ExecutionContext context) throws ParseException {

        context.pushLocation(this.element.location);
        context.pushTag(this);

        try {
            Enumeration e = this.element.getChildren().elements();

            while(e.hasMoreElements()) {
                TagElement child = (TagElement)e.nextElement();
                // Children without a handler are skipped.
                TagHandler myNode = (TagHandler)child.handler;
                if(myNode != null) {
                    myNode.process(context);
                }
            }
        } catch (ParseException ex) {
            context.recordError(this, ex);
            throw ex;
        } finally {
            context.popTag(this);
        }

    }

    public String getName() {
        return this.name;
    }
}
