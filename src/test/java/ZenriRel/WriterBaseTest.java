package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class WriterBaseTest {

    private static Hashtable<String, String[]> faultPaths() {
        Hashtable<String, String[]> paths = new Hashtable<String, String[]>();
        paths.put("errorcodepath", new String[] {"/Envelope/Body/Fault/faultcode"});
        paths.put("errormessagepath", new String[] {"/Envelope/Body/Fault/faultstring"});
        return paths;
    }

    @Test
    void recordsTheFaultCodeAndMessage() throws Exception {
        WriterBase writer = new WriterBase(faultPaths());
        StringBuilder out = new StringBuilder();
        String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                + "<faultcode>sf:INVALID_SESSION_ID</faultcode><faultstring>Invalid Session ID found</faultstring>"
                + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
        writer.appendTo(out, body);
        assertEquals(body, out.toString());
        assertTrue(writer.hasErrors());
        ApiException3 error = (ApiException3) writer.getErrors().get(0);
        assertEquals("sf:INVALID_SESSION_ID", error.getCode());
        assertEquals("Invalid Session ID found", error.getMessage());
    }

    @Test
    void ignoresResponsesWithoutFaultAndNonXmlBodies() throws Exception {
        WriterBase writer = new WriterBase(faultPaths());
        writer.appendTo(new StringBuilder(), "<Envelope><Body><result>ok</result></Body></Envelope>");
        writer.appendTo(new StringBuilder(), "Id,Success\n001,true");
        assertFalse(writer.hasErrors());
    }
}
