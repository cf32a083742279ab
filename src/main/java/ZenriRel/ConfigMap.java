package ZenriRel;

public class ConfigMap extends PropertyMap {
    public ConfigMap() {
    }

    public ConfigMap(PropertyMap source) {
        super(source);
    }
}
