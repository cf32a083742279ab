package ZenriRel;

public interface SelectSection {
}
