package ZenriRel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

// A set of rule names, matched without regard to case.
public final class RuleSet
{
    private final Set<String> names;

    private RuleSet(Set<String> names)
    {
        this.names = Collections.unmodifiableSet(names);
    }

    public static RuleSet of(String... names)
    {
        Set<String> set = new LinkedHashSet<String>();
        if (names != null)
        {
            for (String name : names)
            {
                if (name != null && name.trim().length() > 0)
                    set.add(name.trim().toLowerCase(Locale.ROOT));
            }
        }
        return new RuleSet(set);
    }

    public boolean contains(String name)
    {
        return name != null && names.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString()
    {
        return String.join(",", names);
    }
}
