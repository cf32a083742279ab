package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// Loads a script from a file or from text: parses its XML into a tree of TagElements and binds each rsb tag to its handler.
public class FileLoader extends Loader {
    private static final Hashtable cache = new Hashtable();

    public boolean cacheEnabled = true;
    private String basePath;

    public FileLoader(String path) {
        this.path = path;
    }

    public FileLoader(String path, String basePath) {
        this.path = path;
        this.basePath = basePath;
    }

    public boolean exists() {
        return path != null && new File(path).isFile();
    }

    public void load() throws ParseException {
        if (context != null && !exists()) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new ParseException("rsb:parse", "The file '" + path + "' does not exist.");
        }
        String key = file.getAbsolutePath() + "|" + file.lastModified();
        if (cacheEnabled) {
            TagElement cached = (TagElement) cache.get(key);
            if (cached != null) {
                context = cached;
                return;
            }
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ParseException("rsb:parse", "The file '" + path + "' could not be read: " + e.getMessage(), e);
        }
        initialize(basePath == null ? LoaderUtil.parentOf(path) : basePath, path, text, null, null);
        if (cacheEnabled) {
            cache.put(key, context);
        }
    }

    public void initialize(String basePath, String path, String text, TagElement parent, Hashtable variables) throws ParseException {
        if (basePath != null) {
            this.basePath = basePath;
        }
        if (path != null) {
            this.path = path;
        }
        TagElement root = new TagElement(this, 0, "rsb:document");
        if (variables != null) {
            root.variables.putAll(variables);
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(new InputSource(new StringReader(text == null ? "" : text)), new TreeBuilder(root));
        } catch (SAXParseException e) {
            throw new ParseException("rsb:parse", "The script " + getId() + " is not well-formed: " + e.getMessage(), "Line: " + e.getLineNumber());
        } catch (SAXException e) {
            if (e.getException() instanceof ParseException) {
                throw (ParseException) e.getException();
            }
            throw new ParseException("rsb:parse", "The script " + getId() + " could not be parsed: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new ParseException("rsb:parse", "The script " + getId() + " could not be parsed: " + e.getMessage(), e);
        }
        if (parent != null) {
            parent.addChild(root);
        }
        context = root;
    }

    static TagHandler bind(TagElement tag) throws LocatedException {
        if (!ProviderNames.hasKnownScheme(tag.getTagName())) {
            return null;
        }
        switch (tag.getName()) {
            case "set":
                return new XslAttributeElement(tag);
            case "push":
                return hasAttribute(tag, "op") ? callAndPush(tag) : new FeedItemTag(tag);
            case "call":
                return new FeedOperation(tag);
            case "check":
                return new CheckNode(tag);
            case "first":
                return insideCall(tag) ? new HeaderNode(tag) : null;
            case "last":
                return insideCall(tag) ? new FooterNode(tag) : null;
            case "else":
                return insideCall(tag) ? new EmptyNode(tag) : null;
            case "catch":
                return new CatchHandler(tag);
            case "finally":
                return new ElementNode(tag);
            case "render":
                return new TemplateRenderer(tag);
            case "select":
                return new SelectTag(tag);
            case "case":
                return new ValueMatcher(tag);
            case "default":
                return new ElementNode2(tag);
            case "validate":
                return new RequiredSettingValidator(tag);
            case "include":
                return new IncludeTag(tag);
            case "enum":
                return new EnumNode(tag);
            case "script":
                return tag.getParent() != null && hasAttribute(tag, "method") ? new ScopeNode(tag) : null;
            default:
                return null;
        }
    }

    private static boolean insideCall(TagElement tag) {
        return tag.getParent() != null && FeedOperation.CALL_ALIASES.matches(tag.getParent().getTagName());
    }

    private static boolean hasAttribute(TagElement tag, String name) {
        for (Object attribute : tag.attributes) {
            if (((TagAttribute) attribute).getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static TagHandler callAndPush(TagElement tag) throws LocatedException {
        TagElement push = new TagElement(tag.source, tag.line, tag.getScheme() + ":push");
        tag.addChild(push);
        push.handler = new FeedItemTag(push);
        return new FeedOperation(tag);
    }

    private final class TreeBuilder extends DefaultHandler {
        private final Stack open = new Stack();
        private Locator locator;

        TreeBuilder(TagElement root) {
            open.push(root);
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            TagElement tag = new TagElement(FileLoader.this, locator == null ? 0 : locator.getLineNumber(), qName);
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                if (!name.equals("xmlns") && !name.startsWith("xmlns:")) {
                    tag.attributes.add(new TagAttribute(name, attributes.getValue(i)));
                }
            }
            ((TagElement) open.peek()).addChild(tag);
            open.push(tag);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            TagElement tag = (TagElement) open.pop();
            try {
                tag.handler = bind(tag);
                if (tag.handler instanceof NodeVisitor) {
                    for (Object child : new Vector(tag.getChildren())) {
                        ((NodeVisitor) tag.handler).visit((TagElement) child);
                    }
                }
            } catch (LocatedException e) {
                throw new SAXException(e);
            }
        }
    }
}
