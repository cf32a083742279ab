package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class PropertyValidatorTest {

    private static PropertyValidator validator(String property, Object value) {
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        props.put(property, value);
        return new PropertyValidator(props,
                Arrays.asList(new PropertyDefinition("authscheme", "Auth Scheme", "string", "Basic", "Basic,OAuth"),
                        new PropertyDefinition("maxthreads", "Max Threads", "int", "5", null)),
                TypeFormatter.Factory.create());
    }

    private static HashMap<String, ValidationRule[]> rules() {
        HashMap<String, ValidationRule[]> rules = new HashMap<String, ValidationRule[]>();
        rules.put("AuthScheme", new ValidationRule[] { AllowedValuesValidator.getInstance() });
        rules.put("MaxThreads", new ValidationRule[] { new RangeValidator(1, 20) });
        return rules;
    }

    @Test
    void valuesWithinTheRulesRaiseNoError() throws Exception {
        PropertyValidator v = validator("authscheme", "oauth");
        v.validate(rules());
        assertDoesNotThrow(v::throwErrors);
    }

    @Test
    void valueOutsideTheAllowedListIsReportedUnderItsLabel() throws Exception {
        PropertyValidator v = validator("authscheme", "Kerberos");
        v.validate(rules());
        ParseException error = assertThrows(ParseException.class, v::throwErrors);
        assertTrue(error.getMessage().contains("Validation error for property 'Auth Scheme'"));
        assertTrue(error.getMessage().contains("The value 'Kerberos' is not allowed."));
    }

    @Test
    void numberOutOfRangeIsReported() throws Exception {
        PropertyValidator v = validator("maxthreads", "50");
        v.validate(rules());
        ParseException error = assertThrows(ParseException.class, v::throwErrors);
        assertTrue(error.getMessage().contains("Value '50' is out of range [1, 20]."));
    }
}
