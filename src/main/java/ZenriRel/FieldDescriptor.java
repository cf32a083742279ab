/*
 * Describes one field: its name, label, relationship, Java and SQL types, and a current value that
 * falls back to a default.
 */
package ZenriRel;

class FieldDescriptor
{
    private String name;
    private String label;
    private boolean custom = false;
    private String relationshipName;
    private Class<?> javaType = String.class;
    private String sqlType;
    private Object defaultValue;
    private Object value;

    public String getName()
    {
        return this.name;
    }

    public String getDisplayLabel()
    {
        // An empty label falls back to the name, and custom fields get a trailing asterisk, e.g.
        // name "total", no label and custom gives "total*".
        if (StringUtils.isEmpty(this.label))
            return this.custom ? this.name + "*" : this.name;
        else
            return this.custom ? this.label + "*" : this.label;
    }

    public String getRelationshipName()
    {
        return this.relationshipName;
    }

    public Class<?> getJavaType()
    {
        return this.javaType;
    }

    public String getSqlType()
    {
        return this.sqlType;
    }

    public Object getValue()
    {
        // The default is copied in lazily on read, so after setValue(null) the next read returns
        // the default again.
        if (this.value == null && this.defaultValue != null)
            this.value = this.defaultValue;

        return this.value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public boolean isCustom()
    {
        return this.custom;
    }

    /**
     * The only constructor sets every field, so javaType's String.class initializer is always
     * replaced by the argument, null included.
     */
    public FieldDescriptor(String name, String label, String relationshipName, Class<?> javaType,
                           String sqlType, Object defaultValue, boolean custom)
    {
        this.name = name;
        this.label = label;
        this.relationshipName = relationshipName;
        this.javaType = javaType;
        this.sqlType = sqlType;
        this.defaultValue = defaultValue;
        this.custom = custom;
    }
}
