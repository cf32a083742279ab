package ZenriRel;

class KeyEntry {
}
