package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class OptionParserTest {
    @Test
    void splitsTrimsAndDropsEmptyNames() {
        assertArrayEquals(new String[] { "RightJoin", "RemoveDistinctIfColumnUnique" },
                OptionParser.parse(" RightJoin,, RemoveDistinctIfColumnUnique ,"));
    }

    @Test
    void nullGivesNoOptions() {
        assertArrayEquals(new String[0], OptionParser.parse(null));
    }
}
