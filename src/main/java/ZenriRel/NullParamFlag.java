package ZenriRel;

// Whether an ASN.1 NULL parameters field is written.
class NullParamFlag {
    public boolean flag = true;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
