/*
 * Type tag whose constructor sets the inherited tag field to 22.
 */
package ZenriRel;

class TypeTag22 extends TypeTagBase {
  public TypeTag22() {
    tag = 22;
  }  
}
