package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A member of the JSON an X12 JSON writer reads back; when an object whose type is "Segment" (or an envelope's meta object) closes, it becomes a segment on the root.
public class JsonSegmentNode {
    public String text = "";
    public Segment segment;
    public String tagPrefix;
    private String name = "";
    private JsonSegmentNode root;
    private JsonSegmentNode parent;
    private X12Writer writer;
    private final List<JsonSegmentNode> children = new ArrayList<JsonSegmentNode>();

    public void init(JsonSegmentNode root, X12Writer writer) {
        this.root = root;
        this.writer = writer;
    }

    public JsonSegmentNode addChild(String name) {
        JsonSegmentNode child = new JsonSegmentNode();
        child.init(root, writer);
        child.name = name;
        child.parent = this;
        children.add(child);
        if (name.length() == 5 && name.endsWith("type") && !name.equals(writer.typeTag)) {
            tagPrefix = name.substring(0, 1);
        }
        return child;
    }

    public JsonSegmentNode getParent() {
        String type = childText(writer.typeTag);
        if ("Segment".equals(type)) {
            String tag = childText(writer.nameTag);
            root.segment = toSegment(tag != null ? tag : name);
        } else if (type != null && name.equals(writer.metaTag)) {
            root.segment = toSegment(type);
        }
        return parent;
    }

    private Segment toSegment(String tag) {
        Segment result = new Segment(tag, tag);
        RepeatableField last = null;
        for (JsonSegmentNode child : children) {
            if (child.name.equals(writer.typeTag) || child.name.equals(writer.nameTag) || child.name.equals(writer.descTag)
                    || child.name.equals(writer.delimitersTag)) {
                continue;
            }
            RepeatableField field = last;
            if (last != null && last.getName().equals(child.name)) {
                last.addRepeat();
            } else {
                field = new RepeatableField();
                field.setText(child.name);
                result.addElement(field);
                last = field;
            }
            if ("Composite".equals(child.childText(writer.typeTag))) {
                for (JsonSegmentNode part : child.children) {
                    String value = part.childText(writer.valueTag);
                    if (value == null) {
                        continue;
                    }
                    Component2 component = new Component2();
                    component.setValue(value);
                    field.addComponent(component);
                }
            } else {
                field.setCurrentValue(child.childText(writer.valueTag));
            }
        }
        for (int i = 0; i < result.getElementCount(); i++) {
            result.getElement(i).setRepeatIndex(0);
        }
        return result;
    }

    private String childText(String childName) {
        for (JsonSegmentNode child : children) {
            if (child.name.equals(childName)) {
                return child.text;
            }
        }
        return null;
    }
}
