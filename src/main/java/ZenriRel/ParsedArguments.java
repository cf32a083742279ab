package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The options given on a command line, in the order they appeared.
public class ParsedArguments {
    private final List<ArgumentSpec> arguments = new ArrayList<>();

    public void add(ArgumentSpec argument) {
        if (!arguments.contains(argument)) {
            arguments.add(argument);
        }
    }
}
