/*
 * Parses an argument array against a FieldList of ArgumentSpec entries and adds each matched spec
 * to a fresh ParsedArguments result. A token starting with a dash is looked up as an option name
 * and may take the next token as its value. Any other token goes to the spec registered under the
 * empty name. Once the scan ends, a required spec that still has no value raises ApiException3.
 */
package ZenriRel;

public class CommandLineParser
{
    private FieldList spec;
    private ParsedArguments result;

    public CommandLineParser()
    {
    }

    public ParsedArguments parse(
        FieldList fieldList,
        String[] args) throws ApiException3
    {
        // Specs keep their values between calls, so they are cleared first; otherwise a second
        // parse would still hold the first parse's values and a required check could pass.
        for (ArgumentSpec arg : fieldList.getItems())
            arg.clearValues();

        this.spec = fieldList;
        this.result = new ParsedArguments();

        if (args == null)
            args = new String[0];

        for (int i = 0; i < args.length; i++)
        {
            String s = args[i];

            // The "-" test already covers "--", so any dash-prefixed token is treated as an option
            // name, including a negative number such as "-5", and it must exist in the list.
            if ((s.startsWith("--")) || (s.startsWith("-")))
            {
                String option = s;

                if (!fieldList.containsName(option))
                    throw new ApiException3("CommandLineParser", Strings.formatMessage(Messages.unknownOption, new String[] {option }));

                ArgumentSpec arg = this.spec.findByName(option);

                if (arg.takesArgument())
                {
                    String next = (i < args.length - 1) ? args[(i + 1)] : null;

                    // The next token becomes the value unless it is missing or is itself a
                    // declared option. For example, in "-o -x", "-x" is taken as the value of "-o"
                    // when "-x" is not a declared name. An option whose value is optional is still
                    // added to the result without a value.
                    if ((next == null) || (((next.startsWith("--")) || (next.startsWith("-"))) && (fieldList.containsName(next))))
                    {
                        if (!arg.isValueOptional())
                            throw new ApiException3("CommandLineParser", Strings.formatMessage(Messages.missingValue, new String[] {option }));
                    }

                    else
                    {
                        arg.addValue(Quotes.unquote(next));
                        i++;
                    }
                }

                this.result.add(arg);
            }

            else
            {
                // Bare tokens need a positional spec under the empty name. Each bare token appends
                // one more value to that spec and adds the spec to the result again.
                if (!fieldList.containsName(""))
                    throw new ApiException3("CommandLineParser", Strings.formatMessage(Messages.unknownOption, new String[] {s }));

                ArgumentSpec arg = this.spec.findByName("");

                arg.addValue(Quotes.unquote(s));

                this.result.add(arg);
            }
        }

        // A required spec with an empty value list fails, and the missingValue message names its
        // short name.
        for (ArgumentSpec arg : this.spec.getItems())
        {
            if ((arg.isRequired()) && (0 == arg.getValues().size()))
                throw new ApiException3("CommandLineParser", Strings.formatMessage(Messages.missingValue, new String[] {arg.getShortName() }));
        }

        return this.result;
    }
}
