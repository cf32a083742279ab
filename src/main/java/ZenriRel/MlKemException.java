package ZenriRel;

public class MlKemException extends Exception {
    public MlKemException(String message) {
        super(message);
    }
}
