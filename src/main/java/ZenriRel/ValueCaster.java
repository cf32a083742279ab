package ZenriRel;

public interface ValueCaster {
    Object cast(Object value) throws Exception;
}
