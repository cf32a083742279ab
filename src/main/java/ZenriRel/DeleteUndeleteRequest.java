/*
 * Sends a SOAP delete or undelete call for the body held by the superclass. The session header,
 * the connection's call options and all-or-none setting, and the three email trigger arguments are
 * added to the envelope before writeResult runs the chosen operation.
 */
package ZenriRel;

public class DeleteUndeleteRequest extends AbstractDmlRow implements Callback
{
    public DeleteUndeleteRequest(SoapEnvelopeBuilder.BodyBuilder body, boolean isCdcTable)
            throws ApiException3
    {
        super(body, isCdcTable);
    }

    @Override
    public void execute(ApiRequest arguments) throws ApiException3
    {
        // When isUndelete is not set, the default of false selects delete.
        boolean IS_UNDELETE = Strings.toBoolean(arguments.getArgument("isUndelete"), false);

        BindOptions con = (BindOptions) arguments.getObject("connection");

        ClientProvider envelope = new ClientProvider(arguments);

        envelope.addSessionHeader(arguments)
                .addCallOptions(con.get("CallOptionsClient"))
                .addAllOrNoneHeader(Strings.toBoolean(con.get("AllOrNone"), false))
                .addEmailHeader(arguments.getArgument("triggerAutoResponseEmail"),
                        arguments.getArgument("triggerOtherEmail"),
                        arguments.getArgument("triggerUserEmail"));

        envelope.setBody(body);

        // The operation and the result path must agree: undelete results are read from
        // undeleteResponse/result, and delete results from deleteResponse/result.
        writeResult(arguments, envelope,
                    IS_UNDELETE ? SoapCallInvoker.SoapOperation.UNDELETE
                                 : SoapCallInvoker.SoapOperation.DELETE,
                    IS_UNDELETE
                    ? "/Envelope/Body/undeleteResponse/result"
                    : "/Envelope/Body/deleteResponse/result");
    }

    @Override
    public String getOperationName()
    {
        return "";
    }
}
