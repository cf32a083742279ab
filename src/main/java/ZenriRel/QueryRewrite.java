package ZenriRel;

// A rewrite a settings source applies to a statement before it runs.
public interface QueryRewrite {
}
