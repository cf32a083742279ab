package ZenriRel;

// Base of the element types that are known by their ASN.1 tag.
class TypeTagBase {
    protected int tag;
}
