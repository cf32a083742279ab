package ZenriRel;

// A simple EDI element: a data kind with a size, an offset within its record and a precision.
public class SimpleType extends SchemaType {
    private int kind;
    private int size;
    private int offset;
    private int precision = -1;
    private int minLength;

    @Override
    public int getType() {
        return SIMPLE;
    }

    @Override
    public int getLength() {
        return size;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getMinLength() {
        return minLength;
    }

    public String checkValue(String value) {
        int length = value == null ? 0 : value.length();
        if (size > 0 && length > size) {
            return "Value of " + getName() + " is longer than " + size + " characters.";
        }
        if (length > 0 && length < minLength) {
            return "Value of " + getName() + " is shorter than " + minLength + " characters.";
        }
        return "";
    }

    @Override
    public boolean isEqualTo(SchemaType other) {
        if (!super.isEqualTo(other)) {
            return false;
        }
        SimpleType that = (SimpleType) other;
        return kind == that.kind && size == that.size && offset == that.offset && precision == that.precision;
    }
}
