package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DescribeSObjectTagTest {
    private HttpServer server;
    private final AtomicReference<String> body = new AtomicReference<>();

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/Soap/c/67.0", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<describeSObjectResponse><result>"
                + "<childRelationships><cascadeDelete>true</cascadeDelete><childSObject>Contact</childSObject><field>AccountId</field>"
                + "<relationshipName>Contacts</relationshipName></childRelationships>"
                + "<childRelationships><childSObject>Task</childSObject><field>WhatId</field></childRelationships>"
                + "<fields><name>Id</name><type>id</type></fields>"
                + "<fields><name>Industry</name><type>picklist</type><picklistValues><value>Energy</value></picklistValues>"
                + "<picklistValues><value>Retail</value></picklistValues></fields>"
                + "<name>Account</name><updateable>true</updateable></result></describeSObjectResponse></soapenv:Body></soapenv:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private ConfigMap[] describe(String fieldName) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/67.0";
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("_serverurl", url);
        options.setProperty("_sessionid", "SESSION");
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        ConfigMap inputs = new ConfigMap();
        inputs.put("objectname", "Account");
        inputs.put("serverurl", url);
        if (fieldName != null) {
            inputs.put("fieldname", fieldName);
        }
        return request.execute(new DescribeSObjectTag(), inputs);
    }

    @Test
    void eachFieldIsARowWithTheObjectValuesAndTheIdRowCarriesTheChildRelationships() throws Exception {
        ConfigMap[] rows = describe(null);

        assertTrue(body.get().contains("<sObjectType>Account</sObjectType>"), body.get());
        assertEquals(2, rows.length);
        assertEquals("Id", rows[0].get("name"));
        assertEquals("Contact,Task", rows[0].get("childtables"));
        assertEquals("AccountId,WhatId", rows[0].get("childtableRelatedFields"));
        assertEquals("true,false", rows[0].get("cascadeDeletes"));
        assertEquals("Account", rows[1].get("objectName"));
        assertEquals("true", rows[1].get("objectUpdateable"));
        assertEquals(2, rows[1].count("picklistValues_value"));
        assertEquals(null, rows[1].get("childtables"));
    }

    @Test
    void aFieldNameKeepsOnlyThatField() throws Exception {
        ConfigMap[] rows = describe("industry");

        assertEquals(1, rows.length);
        assertEquals("Industry", rows[0].get("name"));
    }
}
