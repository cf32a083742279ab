package ZenriRel;

// Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING } built from typed values.
class ExtensionEntry extends BooleanTaggedSequence {
    ValueField numberField = new ValueField(0x06);
    ValueField flagField = new ValueField(0x01);
    ValueField trailerField = new ValueField(0x04);

    public ExtensionEntry() {
        super.numberField = numberField;
        super.flagField = flagField;
        super.trailerField = trailerField;
    }

    @Override
    public void writeTo(DerSequence out) throws ApiException {
        flagField.setPresent(flagField.flag);
        super.writeTo(out);
    }
}
