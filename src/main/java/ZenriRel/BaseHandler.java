package ZenriRel;

abstract class BaseHandler {
}
