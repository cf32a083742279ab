package ZenriRel;

abstract class AbstractEntry {
}
