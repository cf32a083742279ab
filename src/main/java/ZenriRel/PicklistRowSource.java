package ZenriRel;

// Receives the picklist value rows of an object and writes them out with their controlling values.
public interface PicklistRowSource extends ExecuteOptions {

    void write() throws ApiException3;
}
