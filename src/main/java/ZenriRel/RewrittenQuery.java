package ZenriRel;

public interface RewrittenQuery {
}
