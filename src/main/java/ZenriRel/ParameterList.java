package ZenriRel;

public class ParameterList extends ElementList
{
    @Override
    public Object clone()
    {
        ParameterList copy = new ParameterList();
        for (Parameter parameter : this)
            copy.add(parameter == null ? null : (Parameter) parameter.clone());
        return copy;
    }
}
