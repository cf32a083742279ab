/*
 * Concrete subclass that adds nothing to BaseHandler; every behavior is inherited.
 */
package ZenriRel;

class  SimpleHandler extends BaseHandler {
 }
