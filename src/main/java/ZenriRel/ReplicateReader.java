package ZenriRel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Reads the status of REPLICATE runs: the file ReplicateStatus.txt in the CacheLocation (else Location) folder, one run a line, 10 tab-separated fields.
public class ReplicateReader
{
    private static final String FILE_NAME = "ReplicateStatus.txt";
    private static final int FIELD_COUNT = 10;

    private final List<String[]> records;
    private SelectStatement filter;
    private int index = -1;

    private ReplicateReader(List<String[]> records)
    {
        this.records = records;
    }

    public static ReplicateReader open(BindOptions options, Hashtable properties) throws Exception
    {
        String folder = findProperty(properties, "CacheLocation");
        if (Strings.isEmpty(folder))
            folder = options.getLocation();
        List<String[]> records = new ArrayList<String[]>();
        File file = Strings.isEmpty(folder) ? null : new File(folder, FILE_NAME);
        if (file != null && file.isFile())
        {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
            {
                String line;
                while ((line = in.readLine()) != null)
                {
                    if (line.trim().length() > 0)
                        records.add(splitLine(line));
                }
            }
        }
        return new ReplicateReader(records);
    }

    public void setFilter(SelectStatement filter)
    {
        this.filter = filter;
    }

    public boolean next() throws Exception
    {
        while (++index < records.size())
        {
            if (filter == null || sameTable(filter, getQuery()))
                return true;
        }
        return false;
    }

    public String getReplicateId()
    {
        return field(0);
    }

    public String getSource()
    {
        return field(1);
    }

    public String getDestination()
    {
        return field(2);
    }

    public String getQuery()
    {
        return field(3);
    }

    public DateUtil getLastModTime()
    {
        return date(field(4));
    }

    public DateUtil getLastRunTime()
    {
        return date(field(5));
    }

    public String getStatus()
    {
        return field(6);
    }

    public String getInfo()
    {
        return field(7);
    }

    public long getAffectedRows()
    {
        String value = field(8);
        return Strings.isEmpty(value) ? 0 : Long.parseLong(value.trim());
    }

    public String getOther()
    {
        return field(9);
    }

    private String field(int position)
    {
        String value = records.get(index)[position];
        return value.length() == 0 ? null : value;
    }

    private static DateUtil date(String value)
    {
        return Strings.isEmpty(value) ? null : DateUtil.parse(value, true, false);
    }

    private static boolean sameTable(SelectStatement filter, String query)
    {
        if (Strings.isEmpty(query) || filter.getFromTable() == null)
            return false;
        try
        {
            SelectStatement run = (SelectStatement) SelectQuery.parse(query).getStatement();
            return run.getFromTable() != null && Strings.equalsIgnoreCase(filter.getFromTable().getName(), run.getFromTable().getName());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static String findProperty(Hashtable properties, String name)
    {
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            if (key instanceof String && ((String) key).equalsIgnoreCase(name))
                return String.valueOf(properties.get(key));
        }
        return null;
    }

    private static String[] splitLine(String line)
    {
        String[] fields = new String[FIELD_COUNT];
        StringBuilder current = new StringBuilder();
        int count = 0;
        for (int i = 0; i < line.length() && count < FIELD_COUNT; i++)
        {
            char c = line.charAt(i);
            if (c == '\t')
            {
                fields[count++] = current.toString();
                current.setLength(0);
            }
            else if (c == '\\' && i + 1 < line.length())
            {
                char next = line.charAt(++i);
                current.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            }
            else
            {
                current.append(c);
            }
        }
        if (count < FIELD_COUNT)
            fields[count++] = current.toString();
        while (count < FIELD_COUNT)
            fields[count++] = "";
        return fields;
    }
}
