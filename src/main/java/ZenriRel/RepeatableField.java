/*
 * Holds one field's data across its repetitions. Each repetition has a plain string in values and
 * a ComponentGroup in groups at the same index, and repeatIndex picks the repetition that the
 * accessors, write and hasValue act on. reset and bindType attach a schema type that supplies the
 * name and label. For composite types, bindType and validation first turn stored plain strings
 * into single components through syncValues. countRepeats, validate, validateAgainst,
 * checkChildren and clone move repeatIndex through every repetition and then set it back, so
 * callers should not rely on it across those calls.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *
 * Field whose value may repeat.
 * For each repetition, the values list keeps the plain string value
 * and the groups vector keeps its components.
 *
 */
public class RepeatableField extends AbstractField {
    /**
     * text holds the bound type's name and label holds its label; getValue and getName choose
     * between them depending on nil.
     */
    private String text = "";
    private String label = "";
    private SchemaType type;
    /**
     * values and groups are parallel: index i of each belongs to repetition i, and the
     * constructor, reset, addRepeat and removeRepeat keep both at repetitionCount entries.
     */
    private List<String> values; 
    private Vector groups; 
    /**
     * repeatIndex must stay in 0..repetitionCount-1, which setRepeatIndex enforces; valueIndex is
     * zeroed whenever the repetition changes.
     */
    private int repeatIndex, valueIndex, repetitionCount;
    /**
     * line and column are passed to listeners in checkChildren and to the missing-component report
     * in validateComponents.
     */
    private int line;
    private int column;
    private boolean nil;
    
    /**
     * Starts with one repetition holding an empty group and an empty string, so getCurrentGroup
     * and getCurrentValue work at index 0 before any type is set.
     */
    public RepeatableField() {
        this.values = new ArrayList<String>();
        this.groups = new Vector();
        this.type = null;
        this.valueIndex = 0;
        this.repetitionCount = 1;
        this.repeatIndex = 0;
        this.groups.add(new ComponentGroup());
        this.values.add(""); 
        this.nil = false;
    }
    
    public RepeatableField(int line, int column) {
        this();
        this.line = line;
        this.column = column;
    }
    
    /**
     * Drops all repetitions and components, leaving one repetition with an empty value.
     */
    public void setType(SchemaType value) {
        this.reset(value, "");
    }
    
    /**
     * Unlike bindType, this discards existing data and does not create components from the default
     * value. A null type also clears text and label.
     */
    public void reset(SchemaType value, String defaultValue) {
        this.valueIndex = 0;
        this.repetitionCount = 1;
        this.repeatIndex = 0;
        this.type = value;
        if (this.type != null) {
            this.text = this.type.getName();
            this.label = this.type.getLabel();
        } else {
            this.text = "";
            this.label = "";
        }
        ComponentGroup group = new ComponentGroup();
        this.values.clear();
        this.groups.clear();
        this.groups.add(group);
        this.values.add(defaultValue); 
    }

    /**
     * Returns the label only when nil is set and the label is non-empty; for example, with nil
     * true and an empty label it still returns text.
     */
    public String getValue() {
        return this.nil && label.length() > 0 ? this.label : this.text;
    }

    /**
     * Priority: the type's name when nil and typed, then a non-blank text, then the label.
     */
    public String getName() {
        if (nil && this.getType() != null) {
            return this.getType().getName();
        } else if (!StringUtil2.isBlank(this.text)) {
            return this.text;
        } else {
            return this.label;
        }
    }
    
    public void setText(String value) {
        this.text = value;
    }
    
    public String getLabel() {
        return this.label;  
    }
    
    public ComponentGroup getCurrentGroup() {
        return (ComponentGroup) groups.get(getRepeatIndex());
    }
    
    /**
     * Pushes the flag into every component of every repetition; components added afterwards keep
     * their own flag.
     */
    public void setNil(boolean value) {
        this.nil = value;
        for (int i = 0; i < this.groups.size(); i++) {
            ComponentGroup g = (ComponentGroup) groups.get(i);
            for (int j = 0; j < g.size(); j++) {
                Component2 f = g.get(j);
                f.setNil(this.nil);
            }
        }
    }
    
    public String getCurrentValue() {
        return (String) this.values.get(this.getRepeatIndex()); 
    }

    /**
     * Joins all repetitions, including empty ones; for example, "a", "" and "b" with '~' give
     * "a~~b".
     */
    public String getValues(char separator) {
        return String.join(String.valueOf(separator), this.values);
    }

    public void setCurrentValue(String value) { 
        // Null is stored as an empty string, so isBlank, firstChar and getValues see "" rather
        // than null from this path.
        if (value == null) value = "";
        this.values.set(this.getRepeatIndex(), value); 
    }
    
    public char firstChar() {
        String value = this.getCurrentValue();
        // Returns character 0 for an empty value.
        return value != null && value.length() > 0 ? value.charAt(0) : (char)0; 
    }
        
    public int asInt() {
        return StringUtils.parseInt(this.getCurrentValue()); 
    }
        
    public String getRawValue() {
        return this.getCurrentValue(); 
    }
    
    /**
     * Bounds are checked against the components actually in the current group, and reading never
     * creates components. Out-of-range indexes raise the ApiException built by
     * missingComponentError.
     */
    public String getValueAt(int index) throws ApiException {
        if (index >= 0 && index < this.getComponentCount()) {
            Component2 c = this.getComponent(index);
            return c.getValue();
        }
        throw StringUtils.missingComponentError(this.getValue(), index);
    }
    
    /**
     * Bounds are checked against the schema's child count, or a very large limit when untyped.
     * Missing components are created on demand, so writing index 3 into an empty group creates
     * four components.
     */
    public void setValueAt(int index, String value) throws ApiException {
        if (index >= 0 && index < this.getMaxCount()) {
            Component2 c = this.getOrCreateComponent(index);
            c.setValue(value);
        } else {
            throw StringUtils.missingComponentError(this.getValue(), index);
        }
    }
    
    /**
     * Same bounds and creation rules as the two-argument form, but sets a sub-value inside the
     * component at index.
     */
    public void setValueAt(int index, int component, String value) throws ApiException {
        if (index >= 0 && index < this.getMaxCount()) {
            Component2 c = this.getOrCreateComponent(index);
            c.setValueAt(component, value);
        } else {
            throw StringUtils.missingComponentError(this.getValue(), index);
        }
    }
    
    public SchemaType getType() {
        return this.type;
    }
    
    /**
     * Keeps the existing values. For composite types, syncValues first turns non-empty plain
     * values into components and pads groups to the size of values. Then component j of each
     * repetition is bound to schema child j.
     */
    public void bindType(SchemaType value) {
        this.type = value;
        if (this.type != null) {
            this.text = this.type.getName();
            this.label = this.type.getLabel();
            if (this.type.isComplex()) {
                this.syncValues();
                CompositeNode cn = (CompositeNode) this.type;
                int valueSize = this.values.size();
                for (int i = 0; i < valueSize; i++) {
                    ComponentGroup group = (ComponentGroup) groups.get(i);
                    for (int j = 0; j < group.size(); j++) {
                        group.get(j).bindSchema(cn.getChild(j));
                    }
                }
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // REPETITIONS
    ///////////////////////////////////////////////////////////////////////////   
    
    public int getExtraCount() {
        // Returns the count only when there is more than one repetition; for example, 1 gives 0
        // and 3 gives 3.
        return this.repetitionCount > 1 ? this.repetitionCount : 0;
    }
    
    /**
     * Counts repetitions up to the last one with content, scanning backward. A composite
     * repetition needs a present component, and a simple one needs a non-blank value. For example,
     * values "a", "", "" give 1, and all-empty gives 0.
     */
    public int countRepeats() {
        int result = this.repetitionCount;
        int old = this.getRepeatIndex();
        for (; result > 0; result--) {
            this.setRepeatIndex(result - 1);
            if (this.isComplex() && this.countPresent() > 0) {
                break;
            }
            if (!this.isComplex() && !this.isBlank()) {
                break;
            }
        }
        this.setRepeatIndex(old);
        return result;
    }
    
    public int getRepeatIndex() {
        return this.repeatIndex;
    }

    /**
     * Any index outside the current repetitions, including repetitionCount itself, raises
     * ApiException 1022.
     */
    public void setRepeatIndex(int value) {
        if (value >= 0 && value < this.repetitionCount) {
            this.repeatIndex = value;
            this.valueIndex = 0;
        } else {
            throw new ApiException(1022, "Invalid repeat index value.");
        }
    }
    
    /**
     * Without a type, a current group that holds components is treated as composite.
     */
    public boolean isComplex() {
        if (this.type != null) {
            return this.type.isComplex();
        }
        return this.getComponentCount() > 0;
    }

    public Component2 getComponent(int index) {
        ComponentGroup g = getCurrentGroup();
        // Returns null for an index past the end instead of throwing.
        if (g.size() <= index) return null;
        return g.get(index);
    }
    
    public int getComponentCount() {
        ComponentGroup g = getCurrentGroup();
        return g.size();
    }
    
    /**
     * Trims trailing absent components. A component counts as present when it is not nil, or when
     * the type forbids empty and the component is not blank. For example, [x, nil, nil] gives 1.
     */
    public int countPresent() {
        int result = this.getComponentCount();
        for (; result > 0; result--) {
            Component2 c = this.getComponent(result - 1);
            if (!c.isNil() || !this.allowsEmpty() && !c.isBlank()) {
                break;
            }
        }
        return result;
    }
    
    public boolean allowsEmpty() {
        // An untyped field allows empty.
        return this.type == null || this.type.allowsEmpty();
    }
        
    public boolean isBlank() {
        return StringUtils.isEmpty(this.getCurrentValue());
    }
    
    /**
     * Searches the current group by component name, ignoring case. The first match decides, and
     * the result is true only if that component is not nil.
     */
    @Override
    public boolean hasValue(String s) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            Component2 c = this.getComponent(i);
            if (StringUtils.equalsIgnoreCase(s, c.getName())) {
                return !c.isNil();
            }
        }
        return false;
    }
    
    public int getLine() { 
        return this.line;
    }

    public int getColumn() { 
        return this.column;
    }
    
    /**
     * The new repetition becomes current, so following setters fill it.
     */
    public void addRepeat() {
        this.groups.add(new ComponentGroup());
        this.values.add(""); 
        this.repetitionCount++;
        this.repeatIndex = this.repetitionCount - 1;
        this.valueIndex = 0;
    }
    
    /**
     * Only the last repetition is removed and the first is never removed. The current index is
     * clamped when it pointed at the removed repetition.
     */
    public void removeRepeat() {
        if (this.repetitionCount > 1) {
            this.groups.removeElementAt(this.groups.size() - 1);
            this.values.remove(this.values.size() - 1);
            this.repetitionCount--;
            this.repeatIndex = Math.min(this.repeatIndex, this.repetitionCount - 1);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // OUTPUT
    ///////////////////////////////////////////////////////////////////////////
        
    private int getMaxCount() {
        if (this.type == null) return 999999999;
        CompositeNode cn = (CompositeNode) this.type;
        return cn.getChildCount();
    }
    
    /**
     * A component without a schema is bound to the schema child at its position in the current
     * group. A typed simple field rejects components with ApiException 1099.
     */
    public void addComponent(Component2 c) {
        ComponentGroup group = getCurrentGroup();
        int index = group.size();
        if (c.getSchema() == null && this.type != null) {
            if (!this.type.isComplex()) {
                String a = "Schema says element " + this.getValue(); 
                String b = " is simple, but document contains composites.";
                throw new ApiException(1099, a + b);
            }
            CompositeNode node = (CompositeNode) this.type;
            c.bindSchema(node.getChild(index));
        }
        group.add(c);
    }
    
    /**
     * Writes only the current repetition. A blank simple value is skipped when the type allows
     * empty. For composites, output=true writes every component, and otherwise trailing absent
     * ones are trimmed; separators go between components, never after the last.
     */
    public void write(OutputFormat f, boolean output, StringBuilder result) {
        if (!this.isComplex()) {
            if (!this.allowsEmpty() || !this.isBlank()) {
                SchemaValidator.write((SimpleType) this.type, this.getCurrentValue(), f, result);
            }
        } else {
            int count = output ? this.getComponentCount() : this.countPresent();
            for (int i = 0; i < count; i++) {
                Component2 c = this.getComponent(i);
                c.write(f, output, result);
                if (i < count - 1) { 
                    result.append(f.getLineSeparator()); 
                }
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // VALIDATION
    ///////////////////////////////////////////////////////////////////////////
    
    public void validate(Segment s, int fieldIndex, ErrorReporter r) {
        // Reports error 32 when there are more repetitions than the schema allows, then validates
        // each repetition. repeatIndex is left at 0 rather than at its earlier value.
        if (this.type == null || r == null) return;
        if (this.repetitionCount > type.getMaxCount()) {
            r.report(32,
                "Field " + this.getValue() + " has " 
                + this.repetitionCount 
                + " repetitions, but schema only allows " 
                + this.type.getMaxCount() + ".",
                s.getName(), s.getPosition(), "000", "8", "12", fieldIndex,
                s.getElementAt(fieldIndex), s.getPositionAt(fieldIndex));
        }
        for (int i = 0; i < this.repetitionCount; i++) {
            this.setRepeatIndex(i);
            if (this.isComplex()) {
                this.validateComponents(s, fieldIndex, r);
            } else {
                SimpleType st = (SimpleType) this.type;
                Segment.validateSimple(s, r, st, this.getCurrentValue(), fieldIndex, 0);
            }
        }
        this.setRepeatIndex(0);
    }
    
    /**
     * Like validate but against a given schema type. The composite path uses ensureGroup so that a
     * lone plain value is checked as a component.
     */
    public void validateAgainst(SchemaType st, int fieldIndex, Segment s, ErrorReporter r) {
        if (st == null || r == null) return;
        if (this.repetitionCount > st.getMaxCount()) {
            r.report(32,
                "Field " + this.getValue() + " has " 
                + this.repetitionCount 
                + " repetitions, but schema only allows " 
                + st.getMaxCount() + ".",
                s.getName(), s.getPosition(), "000", "8", "12", fieldIndex,
                s.getElementAt(fieldIndex), s.getPositionAt(fieldIndex));
        }
        for (int i = 0; i < this.repetitionCount; i++) {
            this.setRepeatIndex(i);
            if (st.isComplex()) {
                CompositeNode composite = (CompositeNode) st;
                Segment.validateComposite(s, r, composite, fieldIndex, ensureGroup());
            } else {
                SimpleType simple = (SimpleType) st;
                Segment.validateSimple(s, r, simple, this.getCurrentValue(), fieldIndex, 0);
            }
        }
        this.setRepeatIndex(0);
    }
    
    public void checkChildren(int s, String segment, int rec, ErrorReporter r) {
        if (this.type == null || r == null) return;
        // Listeners are notified once per repetition with the field positioned on that repetition,
        // and the index ends at 0.
        if (this.isComplex()) {
            CompositeNode node = (CompositeNode) this.type;
            for (int i = 0; i < this.repetitionCount; i++) {
                this.setRepeatIndex(i);
                node.notifyListeners(this, s, segment, rec, this.line, 
                        this.column, r);
            }
            this.setRepeatIndex(0);
        }
    }
    
    /**
     * Scalar state is copied first. setNil runs before any component is added, so copied
     * components keep their own nil flags. Repetition 0 already exists from the constructor, so
     * addRepeat is called only for later ones. The original's index is restored, and the copy is
     * set to the same index.
     */
    @Override
    public Object clone() {
        RepeatableField copy = new RepeatableField();
        copy.type = this.type;
        copy.text = this.text;
        copy.label = this.label;
        copy.line = this.line;
        copy.column = this.column;
        copy.setNil(this.nil);
        int old = this.getRepeatIndex();
        for (int r = 0; r < this.repetitionCount; r++) {
            this.setRepeatIndex(r);
            if (r > 0) copy.addRepeat();
            if (this.isComplex()) {
                for (int i = 0; i < this.getComponentCount(); i++) {
                    copy.addComponent(this.getComponent(i).copy());
                }
            } else {
                copy.setCurrentValue(this.getCurrentValue());
            }
        }
        this.setRepeatIndex(old);
        copy.setRepeatIndex(old);
        return copy;
    }
    
    /////////////////////////////////////////////////////////////////////////// 
    // Helper methods
    /////////////////////////////////////////////////////////////////////////// 
    
    private Component2 getOrCreateComponent(int index) {
        ComponentGroup group = getCurrentGroup();
        CompositeNode cn = (CompositeNode) this.type;
        Component2 c = null;
        int size = group.size();
        if (index < size) {
            c = group.get(index);
        }
        if (c == null) {
            c = new Component2();
            this.initComponent(c, cn, index);
            if (index < size) {
                group.insert(c, index);
            } else if (index >= size) {
                for (int i = size; i < index; i++) {
                    Component2 f = new Component2();
                    this.initComponent(f, cn, i);
                    group.add(f);
                }
                group.add(c);
            }
            c = group.get(index);
        }
        return c;
    }
    
    /**
     * Untyped fields leave the component without a schema.
     */
    private void initComponent(Component2 c, CompositeNode cn, int index) {
        if (cn != null) {
            c.setSchema(cn.getChild(index));
        }
    }
    
    /**
     * When empty is allowed, a repetition with no components or a nil first component is skipped
     * entirely. Components without a schema are reported as present but not required.
     */
    private void validateComponents(Segment s, int fieldIndex, ErrorReporter r) {
        this.syncValues();
        if (r == null) return;
        Component2 c = null;
        if (this.allowsEmpty()) {
            if (this.getComponentCount() <= 0) return;
            c = this.getComponent(0);
            if (c.isNil()) return;
        }
        for (int i = 0; i < this.getComponentCount(); i++) {
            c = this.getComponent(i);
            if (c.getSchema() != null) {
                c.validate(s, i + 1, r);
            } else {
                String a = "Component at " + i + " is not required,";
                String b = " but is present.";
                r.report(0, a + b, s.getName(), 
                    s.getPosition(), "000", "8", "13", fieldIndex, 
                    s.getElementAt(fieldIndex), s.getPositionAt(fieldIndex));
            }
        }
        // Only the first schema child after the last component is checked. For example, with 4
        // children and 2 components, only child index 2 can raise error 13.
        if (this.type != null) {
            CompositeNode parent = (CompositeNode) this.type;
            if (parent.getChildCount() > this.getComponentCount()) {
                SchemaType st = parent.getChild(this.getComponentCount());
                if (!st.allowsEmpty()) {
                    String a = "Component " + st.getName();
                    String b = " is required, but it's missing.";
                    reportError(r, 13, 
                        a + b, s, "1", fieldIndex, this.line, this.column);
                }
            }
        }
    }
        
    private void reportError(ErrorReporter r, int error, String msg, Segment s, 
            String component, int fieldIndex, int row, int col) {
        String segmentName = s.getName();
        String path = s.getPosition();
        r.report(error, msg, segmentName, path, "000", "8", 
                component, fieldIndex, row, col);
    }
    
    /**
     * A failed group lookup yields null. An empty group with a non-empty plain value gets one
     * unbound component carrying that value.
     */
    private ComponentGroup ensureGroup() {
        ComponentGroup group = null;
        try {
            group = this.getCurrentGroup();
        } catch (Exception e) {}
        if (group != null && group.size() <= 0) {
            if (!StringUtils.isEmpty(this.getCurrentValue())) {
                Component2 c = new Component2();
                c.setValue(this.getCurrentValue());
                group.add(c);
            }
        }
        return group;
    }
    
    /**
     * Pads groups to the size of values, then turns each non-empty value whose group is empty into
     * one component bound to the first schema child. For example, values "x" and "" with empty
     * groups give group 0 one component "x" and leave group 1 empty; groups that already hold
     * components are left alone.
     */
    private void syncValues() {
        if (!this.isComplex()) return;
        CompositeNode cn = (CompositeNode) this.getType();
        SchemaType st = (SchemaType) cn.getChild(0);
        int len = this.values.size();
        for (int i = 0; i < len; i++) {
            while (this.groups.size() <= i) { this.groups.add(new ComponentGroup()); }
            ComponentGroup group = (ComponentGroup) this.groups.get(i);
            if (group.size() <= 0) {
                if (!StringUtils.isEmpty((String) this.values.get(i))) {
                    Component2 c = new Component2();
                    c.setValue((String) this.values.get(i));
                    c.bindSchema(st);
                    group.add(c);
                }
            }
        }
    }
}
