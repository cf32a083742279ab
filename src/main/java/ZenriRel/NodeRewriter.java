package ZenriRel;

public interface NodeRewriter
{
    boolean matches(AbstractElement node, AbstractElement parent);

    AbstractElement replace(AbstractElement node, AbstractElement parent);
}
