/*
 * Builds a default ConfigMap by wrapping a new anonymous RsbItem in an ItemConfigMap and enabling
 * it.
 */
package ZenriRel;

public class RsbItemFactory {
    public static ConfigMap createDefault() {
        RsbItem rsbInstance = new RsbItem();
        ItemConfigMap rsbItemWrapper = new ItemConfigMap(rsbInstance);
        rsbItemWrapper.setEnabled(true);
        return rsbItemWrapper;
    }

}
