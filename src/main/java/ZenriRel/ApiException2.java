package ZenriRel;

public class ApiException2 extends ErrorFactory3 {
}
