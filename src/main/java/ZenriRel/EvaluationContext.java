package ZenriRel;

// What an expression is worked out against while a statement is rewritten: the connection it runs on, the statement's parameters and the settings of the evaluation.
public abstract class EvaluationContext extends QueryContext3
{
    public abstract ConnectionContext getSource();

    public abstract ParameterList getParameters();

    public abstract ConfigMap getSettings();

    public Object getParameter(String name)
    {
        ParameterList parameters = getParameters();
        if (parameters == null || name == null)
            return null;
        for (int i = 0; i < parameters.size(); i++)
        {
            Parameter parameter = parameters.getElement(i);
            if (name.equalsIgnoreCase(parameter.getText()))
                return parameter.getObject();
        }
        return null;
    }
}
