package ZenriRel;

class CompositeEncoder extends ProtocolMessage {
    MessageHeader header;
    MessageBody body;


    public CompositeEncoder() {
        super();

        header = new MessageHeader();
        body = new MessageBody();

        messageType = 48;
    }


    @Override
    public void writeTo(ByteWriter directWriter) throws ApiException {
        ByteWriter message = new ByteWriter();

        header.writeTo(message);
        body.writeTo(message);

        message.writeByte(messageType);

        directWriter.write(message.toByteArray());
    }


    @Override
    protected int decode(byte[] buffer, int pos) {
        pos = header.read(buffer, pos);
        if (!header.complete) {
            return pos;
        }

        pos = body.read(buffer, pos);
        if (!body.complete) {
            return pos;
        }

        return readPayload(buffer, pos);
    }
}
