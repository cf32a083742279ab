package ZenriRel;

// Sends the SOAP update call for the sObjects of its body.
public class UpdateRequest extends InsertRequest
{
    public UpdateRequest(SoapEnvelopeBuilder.BodyBuilder body, boolean rollbackOnError) throws ApiException3
    {
        super(body, rollbackOnError, SoapCallInvoker.SoapOperation.UPDATE);
    }
}
