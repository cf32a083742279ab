package ZenriRel;

public interface Callback extends ActionHandler {
}
