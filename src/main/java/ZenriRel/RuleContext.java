package ZenriRel;

public interface RuleContext {
}
