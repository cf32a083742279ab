package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CommandLineParserTest {

    private static FieldList options() throws ApiException3 {
        return new FieldList()
                .add(new OptionBuilder().withLongOpt("file").hasArg().buildWithName("f"))
                .add(new OptionBuilder().withLongOpt("verbose").buildWithName("v"));
    }

    @Test
    void optionValuesAreFoundByLongOrShortNameAndUnquoted() throws Exception {
        FieldList spec = options();
        new CommandLineParser().parse(spec, new String[] { "-f", "\"my file.txt\"", "--verbose" });
        assertEquals("my file.txt", spec.findByName("--file").getValues().get(0));
        assertEquals(0, spec.findByName("-v").getValues().size());
    }

    @Test
    void unknownOptionIsRejected() throws Exception {
        assertThrows(ApiException3.class, () -> new CommandLineParser().parse(options(), new String[] { "--nope" }));
    }

    @Test
    void optionWithoutNameCannotBeBuilt() {
        assertThrows(ApiException3.class, () -> new OptionBuilder().buildWithName(null));
    }
}
