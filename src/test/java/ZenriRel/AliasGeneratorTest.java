package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AliasGeneratorTest {

    @Test
    void numbersALabelThatIsTakenIgnoringCase() {
        AliasGenerator aliases = new AliasGenerator();
        assertEquals("Account", aliases.generate("Account"));
        assertEquals("account_2", aliases.generate("account"));
        assertEquals("Account_3", aliases.generate("Account"));
    }

    @Test
    void keepsTheOriginalNameWhenTheStrippedNameIsReserved() {
        AliasGenerator aliases = new AliasGenerator();
        aliases.reserve("Invoice");
        assertEquals("Invoice__c", aliases.generate("Invoice", "Invoice__c"));
        assertEquals("Order", aliases.generate("Order", "Order__c"));
    }
}
