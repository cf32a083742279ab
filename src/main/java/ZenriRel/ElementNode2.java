package ZenriRel;

import java.util.Enumeration;

public class ElementNode2 implements Node {

    static final ProviderNames DEFAULT_PATHS = new ProviderNames("default", "rsb:default", "api:default", "arc:default");

    private String name = null;
    private Element element;

    public ElementNode2(Element e) throws LocatedException {
        this.element = e;

        this.name = DEFAULT_PATHS.resolveName(e);

        ElementValidator.validateParent(this.element.getParent());
        if(!SelectTag.SELECT_NAMES.contains(this.element.getParent().getLocalName())) {
            throw new LocatedException(this.getName(), this.getName() + " cannot be a child of " + this.element.getParent().getName() + ".", this.element);
        }
    }

    @Override
    public void accept(ExecutionContext context) throws ParseException {

        context.enter(this.element.tag);
        context.visit(this);

        try {
            Enumeration e = this.element.getChildren().elements();

            while(e.hasMoreElements()) {
                Element child = (Element)e.nextElement();
                Node myNode = (Node)child.node;
                if(myNode != null) {
                    myNode.accept(context);
                }
            }
        } catch (ParseException ex) {
            context.fail(this, ex);
            throw ex;
        } finally {
            context.leave(this);
        }

    }

    public String getName() {
        return this.name;
    }
}
