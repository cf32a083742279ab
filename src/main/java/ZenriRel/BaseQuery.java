package ZenriRel;

public interface BaseQuery {
}
