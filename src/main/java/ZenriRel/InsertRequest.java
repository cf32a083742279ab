package ZenriRel;

// Sends the SOAP create call for the sObjects of its body; each result (id, success, errors) becomes a row of the request.
public class InsertRequest extends AbstractDmlRow implements Callback
{
    private final SoapCallInvoker.SoapOperation operation;

    public InsertRequest(SoapEnvelopeBuilder.BodyBuilder body, boolean rollbackOnError) throws ApiException3
    {
        this(body, rollbackOnError, SoapCallInvoker.SoapOperation.CREATE);
    }

    protected InsertRequest(SoapEnvelopeBuilder.BodyBuilder body, boolean rollbackOnError, SoapCallInvoker.SoapOperation operation) throws ApiException3
    {
        super(body, rollbackOnError);
        this.operation = operation;
    }

    @Override
    public void execute(ApiRequest arguments) throws ApiException3
    {
        BindOptions con = (BindOptions) arguments.getObject("connection");

        ClientProvider envelope = new ClientProvider(arguments);
        envelope.addSessionHeader(arguments)
                .addCallOptions(con.get("CallOptionsClient"))
                .addAllOrNoneHeader(Strings.toBoolean(con.get("AllOrNone"), false))
                .addEmailHeader(arguments.getArgument("triggerAutoResponseEmail"),
                        arguments.getArgument("triggerOtherEmail"),
                        arguments.getArgument("triggerUserEmail"));
        envelope.setBody(body);

        writeResult(arguments, envelope, operation, "/Envelope/Body/" + operation.getName() + "Response/result");
    }

    @Override
    public String getOperationName()
    {
        return "";
    }
}
