package ZenriRel;

// Holds resources (threads, files) that must be released together.
public interface ResourceOwner {

    void closeAll() throws Exception;
}
