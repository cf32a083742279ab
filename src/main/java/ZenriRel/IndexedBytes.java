package ZenriRel;

class IndexedBytes {
}
