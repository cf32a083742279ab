package ZenriRel;

// A constructed element read under the context tag it was created with.
class TaggedDerItem extends DerItemList {
    public TaggedDerItem(int tag) {
        this.tag = tag;
    }
}
