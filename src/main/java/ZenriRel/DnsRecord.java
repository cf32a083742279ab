package ZenriRel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// One DNS resource record (RFC 1035, 3.2): its owner name, type, TTL and the fields of its RDATA.
class DnsRecord
{
    private final String domain;
    private final int type;
    private final int ttl;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<String> fieldValues = new ArrayList<>();
    private int selected = 0;

    DnsRecord(String domain, int type, int ttl, String data)
    {
        this.domain = trimDot(domain);
        this.type = type;
        this.ttl = ttl;
        String[] names = fieldNamesOf(type);
        if (names == null || type == 16)
        {
            addField(names == null ? "rdata" : names[0], data);
            return;
        }
        String[] parts = data.trim().split("\\s+", names.length);
        for (int i = 0; i < names.length && i < parts.length; i++)
        {
            addField(names[i], isNameField(type, i) ? trimDot(parts[i]) : parts[i]);
        }
    }

    DnsRecord(byte[] message, int offset, int length, String domain, int ttl, int type)
    {
        this.domain = trimDot(domain);
        this.type = type;
        this.ttl = ttl;
        int end = offset + length;
        switch (type)
        {
            case 1:
            case 28:
                addField("address", address(Arrays.copyOfRange(message, offset, end)));
                break;
            case 2:
            case 5:
            case 12:
                addField(fieldNamesOf(type)[0], readName(message, offset));
                break;
            case 6:
            {
                int[] pos = { offset };
                addField("mname", readName(message, pos));
                addField("rname", readName(message, pos));
                String[] counters = { "serial", "refresh", "retry", "expire", "minimum" };
                for (String c : counters)
                {
                    addField(c, Long.toString(readUInt(message, pos[0], 4)));
                    pos[0] += 4;
                }
                break;
            }
            case 15:
                addField("preference", Long.toString(readUInt(message, offset, 2)));
                addField("exchange", readName(message, offset + 2));
                break;
            case 16:
            {
                StringBuilder sb = new StringBuilder();
                int p = offset;
                while (p < end)
                {
                    int n = message[p++] & 0xFF;
                    sb.append(new String(message, p, Math.min(n, end - p), java.nio.charset.StandardCharsets.UTF_8));
                    p += n;
                }
                addField("txt", sb.toString());
                break;
            }
            case 33:
                addField("priority", Long.toString(readUInt(message, offset, 2)));
                addField("weight", Long.toString(readUInt(message, offset + 2, 2)));
                addField("port", Long.toString(readUInt(message, offset + 4, 2)));
                addField("target", readName(message, offset + 6));
                break;
            default:
                addField("rdata", StringUtil2.toHex(Arrays.copyOfRange(message, offset, end)));
        }
    }

    private static String[] fieldNamesOf(int type)
    {
        switch (type)
        {
            case 1:
            case 28:
                return new String[] { "address" };
            case 2:
                return new String[] { "nsdname" };
            case 5:
                return new String[] { "cname" };
            case 6:
                return new String[] { "mname", "rname", "serial", "refresh", "retry", "expire", "minimum" };
            case 12:
                return new String[] { "ptrdname" };
            case 15:
                return new String[] { "preference", "exchange" };
            case 16:
                return new String[] { "txt" };
            case 33:
                return new String[] { "priority", "weight", "port", "target" };
            default:
                return null;
        }
    }

    private static boolean isNameField(int type, int index)
    {
        return type == 2 || type == 5 || type == 12 || (type == 6 && index < 2) || (type == 15 && index == 1) || (type == 33 && index == 3);
    }

    private void addField(String name, String value)
    {
        fieldNames.add(name);
        fieldValues.add(value);
    }

    private static String trimDot(String name)
    {
        return name != null && name.endsWith(".") && name.length() > 1 ? name.substring(0, name.length() - 1) : name;
    }

    private static long readUInt(byte[] message, int offset, int size)
    {
        long value = 0;
        for (int i = 0; i < size; i++)
        {
            value = (value << 8) | (message[offset + i] & 0xFF);
        }
        return value;
    }

    private static String address(byte[] raw)
    {
        try
        {
            return InetAddress.getByAddress(raw).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            return StringUtil2.toHex(raw);
        }
    }

    static String readName(byte[] message, int offset)
    {
        return readName(message, new int[] { offset });
    }

    static String readName(byte[] message, int[] pos)
    {
        StringBuilder sb = new StringBuilder();
        int p = pos[0];
        int jumps = 0;
        boolean jumped = false;
        while (p < message.length)
        {
            int len = message[p] & 0xFF;
            if ((len & 0xC0) == 0xC0)
            {
                if (!jumped)
                {
                    pos[0] = p + 2;
                    jumped = true;
                }
                if (++jumps > 64)
                {
                    throw new ApiException(103, "Compression loop in a DNS name.");
                }
                p = ((len & 0x3F) << 8) | (message[p + 1] & 0xFF);
                continue;
            }
            p++;
            if (len == 0)
            {
                break;
            }
            if (sb.length() > 0)
            {
                sb.append('.');
            }
            sb.append(new String(message, p, len, java.nio.charset.StandardCharsets.ISO_8859_1));
            p += len;
        }
        if (!jumped)
        {
            pos[0] = p;
        }
        return sb.toString();
    }

    public String getDomain()
    {
        return domain;
    }

    public String getTypeName()
    {
        switch (type)
        {
            case 1: return "A";
            case 2: return "NS";
            case 5: return "CNAME";
            case 6: return "SOA";
            case 12: return "PTR";
            case 15: return "MX";
            case 16: return "TXT";
            case 28: return "AAAA";
            case 33: return "SRV";
            case 255: return "ANY";
            default: return "TYPE" + type;
        }
    }

    public String describe()
    {
        return "\t\tttl\t= " + ttl;
    }

    public int getFieldCount()
    {
        return fieldNames.size();
    }

    public void selectField(int index)
    {
        if (index < 0 || index >= fieldNames.size())
        {
            throw new ApiException(201, "Field index out of range: " + index);
        }
        selected = index;
    }

    public String getFieldName()
    {
        return fieldNames.get(selected);
    }

    public String getFieldValue()
    {
        return fieldValues.get(selected);
    }
}
