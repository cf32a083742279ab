package ZenriRel;

public interface KeyMaterial {
}
