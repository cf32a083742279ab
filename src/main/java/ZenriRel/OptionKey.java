package ZenriRel;

public interface OptionKey {
}
