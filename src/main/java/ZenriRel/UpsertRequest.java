package ZenriRel;

// Sends the SOAP upsert call (matched on the body's externalIDFieldName) for the sObjects of its body.
public class UpsertRequest extends InsertRequest
{
    public UpsertRequest(SoapEnvelopeBuilder.BodyBuilder body, boolean rollbackOnError) throws ApiException3
    {
        super(body, rollbackOnError, SoapCallInvoker.SoapOperation.UPSERT);
    }
}
