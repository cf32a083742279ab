package ZenriRel;

public class ConfigMap extends PropertyMap {
    private PropertyMap parent;

    public ConfigMap() {
    }

    public ConfigMap(PropertyMap source) {
        super(source);
    }

    public void setParent(PropertyMap parent) {
        this.parent = parent == this ? null : parent;
    }

    @Override
    public String getValueAt(String name, int index) {
        String value = super.getValueAt(name, index);
        if (value == null && parent != null && super.count(name) == 0) {
            return parent.getValueAt(name, index);
        }
        return value;
    }
}
