/*
 * Base for SOAP row operations. Static helpers build a body element bound to a namespace, add an
 * sObjects element typed by entity, and append only non-empty fields. writeResult then sends that
 * body through a SOAP call, and parsed records report back to this object as listener. The body
 * and the rollback flag are fixed at construction, where a null body is refused.
 */
package ZenriRel;

/**
 * Base class for SOAP-based DML (Data Manipulation Language) row operations.
 */
public abstract class AbstractDmlRow implements Listener
{
    protected final      boolean                        rollbackOnError;
    protected final SoapEnvelopeBuilder.BodyBuilder body;

    protected AbstractDmlRow(SoapEnvelopeBuilder.BodyBuilder xml, boolean rollbackOnError) throws ApiException3
    {
        if ( xml == null )
        {
            throw MessageCatalog2.dataSourceException("A SOAP body must be supplied to a DML row operation.");
        }

        this.body            = xml;
        this.rollbackOnError = rollbackOnError;
    }

    public String getEntityName() { return null; }

    @Override
    public void writeHeaders(ApiRequest rCtx) throws ApiException3
    {
        // Starts every call from an empty header set.
        rCtx.clearHeaders();
    }

    public static String buildBody(BindOptions op) throws ApiException3
    {
        ClientProvider xml = new ClientProvider((ConnectionContext) op);

        return xml.getNamespace();
    }

    public static SoapEnvelopeBuilder.BodyBuilder newBody( String tag, final String NAMESPACE ) throws ApiException3
    {
        return ClientProvider.startEnvelope()
                                   .addEmptyElement(tag)
                                   .queueEntry( "xmlns", NAMESPACE );
    }

    public static SoapEnvelopeBuilder.BodyBuilder addSObjectType(SoapEnvelopeBuilder.BodyBuilder xml, String type) throws ApiException3
    {
        // Emits an sObjects element whose xsi:type is the type prefixed with ns, so type Account
        // gives ns:Account, with the ns prefix bound to the enterprise sobject namespace.
        return xml.addEmptyElement( "sObjects" )
                .addElement( "xmlns:xsi",        (Object)"http://www.w3.org/2001/XMLSchema-instance" )
                .addElement( "xsi:type",         (Object)("ns:" + type) )
                .addElement( "xmlns:ns",         (Object)"urn:sobject.enterprise.soap.sforce.com" );
    }

    public static void addField(SoapEnvelopeBuilder.BodyBuilder xml, String name, String value) throws ApiException3
    {
        // Null or empty values add no element at all, so a blank field is left out of the row
        // rather than sent empty.
        if (! Strings.isNullOrEmpty( value ))
        {
            xml.addTypedElement( "ns:" + Strings.toXmlName( name ), value );
        }
    }

    protected void writeResult(ApiRequest rCtx, ClientProvider xml, SoapCallInvoker.SoapOperation op, String bodyPath) throws ApiException3
    {
        DeployRequest rc = new DeployRequest( rCtx );
        rc.setListener((Listener)this);
        rc.setRecordPath( bodyPath );

        ServerUrlHelper       service = SalesforceSessionLogin.getInstanceUrl(rCtx);
        SoapCallInvoker       call    = new SoapCallInvoker( rCtx, rc );
        call.setRequestTarget( service.getServerUrlBuilder().build(false) );
        call.setSoapActionFor( xml.getNamespace(), op );
        call.setRequestBody( xml );

        // Error status codes and messages are read from under bodyPath/errors only when
        // rollbackOnError is set.
        if ( rollbackOnError )
        {
            call.addErrorCodePath(bodyPath + "/errors/statusCode");
            call.addErrorMessagePath(new String[] { bodyPath + "/errors/message" });
        }
        call.execute();
    }
}
