package ZenriRel;

class CompositeEncoder extends DerCodec {
    FieldCodec header;
    FieldCodec body;


    public CompositeEncoder() {
        super();

        header = new FieldCodec();
        body = new FieldCodec();

        tag = 48;
    }


    @Override
    public void writeTo(DerSequence directWriter) throws ApiException {
        DerSequence message = new DerSequence();

        header.writeTo(message);
        body.writeTo(message);

        message.writeTag(tag);

        directWriter.write(message.toByteArray());
    }


    @Override
    protected int decodeFrom(byte[] buffer, int pos) {
        pos = header.decode(buffer, pos);
        if (!header.valid) {
            return pos;
        }

        pos = body.decode(buffer, pos);
        if (!body.valid) {
            return pos;
        }

        return finishDecode(buffer, pos);
    }
}
