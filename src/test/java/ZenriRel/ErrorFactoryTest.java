package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ErrorFactoryTest {

    @Test
    void errorMessageKeepsItsCategoryAsTheCode() {
        ParseException e = ErrorFactory.create(new ErrorMessage(ErrorCategory.STMT, "Invalid expression."));
        assertEquals("statement", e.getCode());
        assertEquals("Invalid expression.", e.getMessage());
    }
}
