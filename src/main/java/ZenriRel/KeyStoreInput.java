package ZenriRel;

class KeyStoreInput {
}
