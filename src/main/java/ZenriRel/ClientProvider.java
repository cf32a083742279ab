package ZenriRel;

/**
 * Builds SOAP-ENV envelopes whose header blocks carry the namespace chosen at construction. Every
 * add method returns this, so calls can be chained.
 */
public class ClientProvider extends SoapEnvelopeBuilder {
   private final String namespace;

   public ClientProvider(ApiRequest request) throws ParseException {
      // The request must hold a ConnectionContext under "connection", or the cast fails.
      this((ConnectionContext)request.getAttribute("connection"));
   }

   public ClientProvider(ConnectionContext connection) throws ParseException {
      // false is the fallback handed to Strings.toBoolean for the UseToolingApi property.
      this(Strings.toBoolean(connection.getProperty("UseToolingApi"), false));
   }

   public ClientProvider(boolean toolingApi) throws ParseException {
      this(toolingApi?"urn:tooling.soap.sforce.com":"urn:enterprise.soap.sforce.com");
   }

   private ClientProvider(String namespace) throws ParseException {
      super("SOAP-ENV");
      this.namespace = namespace;
      // Declares the SOAP-ENV prefix and the SOAP encoding style on the envelope before any header
      // or body is added.
      this.getEnvelope().queueEntry("xmlns:" + this.getPrefix(), "http://schemas.xmlsoap.org/soap/envelope/").queueEntry(this.getPrefix() + ":encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
   }

   public static ClientProvider newMessage() throws ParseException {
      // Metadata messages use this namespace instead of the enterprise or tooling one.
      return new ClientProvider("http://soap.sforce.com/2006/04/metadata");
   }

   public ClientProvider addSessionHeader(ApiRequest request) throws ParseException {
      ConnectionContext connection = (ConnectionContext)request.getAttribute("connection");
      String sessionId;
      // The session id is chosen in this order. First the OAuth access token, when OAuth is used
      // and the token is non-empty. Then a non-empty _sessionid property. Last,
      // AbstractTask.getSessionId.
      if(AbstractTask.usesOAuth(connection) && !Strings.isNullOrEmpty(connection.getProperty("oauthaccesstoken"))) {
         sessionId = connection.getProperty("oauthaccesstoken");
      } else if(!Strings.isNullOrEmpty(connection.getProperty("_sessionid"))) {
         sessionId = connection.getProperty("_sessionid");
      } else {
         sessionId = AbstractTask.getSessionId(request);
      }

      this.getHeader().addEmptyElement("SessionHeader").queueEntry("xmlns", this.namespace).addElement("sessionId", sessionId).close();
      return this;
   }

   public ClientProvider addCallOptions(String callOptions) throws ParseException {
      // A null or empty value adds no header. The same rule holds for the batch size below.
      if(!Strings.isNullOrEmpty(callOptions)) {
         this.getHeader().addEmptyElement("CallOptions").queueEntry("xmlns", this.namespace).addElement("client", callOptions).close();
      }

      return this;
   }

   public ClientProvider addAllOrNoneHeader(boolean deleteAllOnChanges) throws ParseException {
      if(deleteAllOnChanges) {
         this.getHeader().addEmptyElement("AllOrNoneHeader").queueEntry("xmlns", this.namespace).addElement("allOrNone", "true").close();
      }

      return this;
   }

   public ClientProvider addQueryOptions(String batchSize) throws ParseException {
      if(!Strings.isNullOrEmpty(batchSize)) {
         this.getHeader().addEmptyElement("QueryOptions").queueEntry("xmlns", this.namespace).addElement("batchSize", batchSize).close();
      }

      return this;
   }

   public ClientProvider addEmailHeader(String autoResponse, String otherEmail, String userEmail) throws ParseException {
      // One EmailHeader is written if any of the three values is set, and it holds only the
      // non-empty ones.
      boolean x = !Strings.isNullOrEmpty(autoResponse) || !Strings.isNullOrEmpty(otherEmail) || !Strings.isNullOrEmpty(userEmail);
      if(x) {
         SoapEnvelopeBuilder.HeaderBuilder b = this.getHeader().addEmptyElement("EmailHeader");
         b.queueEntry("xmlns", this.namespace);
         if(!Strings.isNullOrEmpty(autoResponse)) {
            b.addElement("triggerAutoResponseEmail", autoResponse);
         }

         if(!Strings.isNullOrEmpty(otherEmail)) {
            b.addElement("triggerOtherEmail", otherEmail);
         }

         if(!Strings.isNullOrEmpty(userEmail)) {
            b.addElement("triggerUserEmail", userEmail);
         }

         b.close();
      }

      return this;
   }

   public ClientProvider addXsiNamespace() throws ParseException {
      this.getEnvelope().queueEntry("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      return this;
   }

   public String getNamespace() {
      return this.namespace;
   }

   public static SoapEnvelopeBuilder.BodyBuilder startEnvelope() throws ParseException {
      return SoapEnvelopeBuilder.createBody("SOAP-ENV");
   }
}
