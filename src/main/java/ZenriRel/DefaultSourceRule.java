package ZenriRel;

public class DefaultSourceRule implements Source {
}
