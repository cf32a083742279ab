package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DnsRecordTest
{
    private static String fields(DnsRecord r)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < r.getFieldCount(); i++)
        {
            r.selectField(i);
            sb.append(r.getFieldName()).append('=').append(r.getFieldValue()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void wireRecordFollowsCompressionPointersIntoTheMessage()
    {
        // offset 0: "example.com" ; offset 13: MX rdata = preference 10, "mail" + pointer to offset 0
        byte[] msg = StringUtil2.fromHexString("076578616d706c6503636f6d00" + "000a" + "046d61696c" + "c000");
        assertEquals("example.com", DnsRecord.readName(msg, 0));
        DnsRecord mx = new DnsRecord(msg, 13, 9, "example.com.", 300, 15);
        assertEquals("MX", mx.getTypeName());
        assertEquals("example.com", mx.getDomain());
        assertEquals("preference=10 exchange=mail.example.com", fields(mx));
    }

    @Test
    void addressRecordsAreFormattedAsIpAddresses()
    {
        DnsRecord a = new DnsRecord(new byte[] { (byte) 192, 0, 2, 1 }, 0, 4, "h", 60, 1);
        assertEquals("address=192.0.2.1", fields(a));
    }

    @Test
    void textRecordFromDnsJsonIsSplitIntoFields()
    {
        DnsRecord srv = new DnsRecord("_sip._tcp.example.com.", 33, 60, "1 5 5060 sip.example.com.");
        assertEquals("priority=1 weight=5 port=5060 target=sip.example.com", fields(srv));
    }
}
