/*
 * Adapts parse events to an optional ParseEventListener, forwarding each onX callback to the
 * matching listener method with the same arguments. It also owns a QueryComposer configured at
 * construction and exposes its translate method. Event forwarding and translation share no state
 * besides the composer.
 */
package ZenriRel;

/**
 * Event handler that forwards each event to an optional listener.
 */
public class DelegatingEventHandler implements ParseEventHandler {
    private QueryComposer m_composer = null;
    private ParseEventListener m_handler = null;

    public DelegatingEventHandler() {
        this(null);
    }

    public DelegatingEventHandler(ParseEventListener handler) {
        this(handler, null);
    }

    public DelegatingEventHandler(ParseEventListener handler, Object owner) {
        m_handler = handler;

        try {
            // The composer receives this handler and the given owner, or this handler again when
            // owner is null.
            m_composer = new QueryComposer(this, owner == null ? this : owner);
            // the flag is only set while the composer is configured
            m_composer.initializing = true;
            // Strict, quoted and cached are all turned off before the flag is cleared below.
            m_composer.setStrict(false);
            m_composer.setQuoted(false);
            m_composer.setCached(false);
        } catch (ApiException apiEx) {
            // Do nothing.
        }
        m_composer.initializing = false;
    }

    public String translate(String query) {
        // The checked ApiException is wrapped in an unchecked ApiRuntimeException, so callers need
        // not declare it.
        try {
            return m_composer.translate(query);
        } catch (ApiException apiEx) {
            throw new ApiRuntimeException(apiEx);
        }
    }

    @Override
    public void onStopEvents(String prodId, String prodVer, int clsId, String lostMessage) {
        // With no listener, the event is dropped silently; the same null check guards every
        // callback below.
        if (m_handler != null)
            m_handler.stopEvents(prodId, prodVer, clsId, lostMessage);
    }

    @Override
    public void onEndElement(String tag, String path, String value) {
        if (m_handler != null)
            m_handler.endElement(tag, path, value);
    }

    @Override
    public void onFinish() {
        if (m_handler != null)
            m_handler.finish();
    }

    @Override
    public void onStartEvents(String prodId, String prodVer, int clsId, String options) {
        if (m_handler != null)
            m_handler.startEvents(prodId, prodVer, clsId, options);
    }

    @Override
    public void onUnknownElement(int reserved, String unknown) {
        if (m_handler != null)
            m_handler.unknownElement(reserved, unknown);
    }

    @Override
    public void onStartDocument(String prodId, String prodVer) {
        if (m_handler != null)
            m_handler.startDocument(prodId, prodVer);
    }

    @Override
    public void onStartElement(String tag, String path, String value, String attrs) {
        if (m_handler != null)
            m_handler.startElement(tag, path, value, attrs);
    }

    @Override
    public void onData(String tag, String path, String value) {
        // onData maps to the listener's characters method, the only callback whose name differs
        // beyond the on prefix.
        if (m_handler != null)
            m_handler.characters(tag, path, value);
    }

    @Override
    public void onAttributeData(String attr, String data, String expected) {
        if (m_handler != null)
            m_handler.attributeData(attr, data, expected);
    }

    @Override
    public void onEndDocument(String path) {
        if (m_handler != null)
            m_handler.endDocument(path);
    }

    @Override
    public void onAttributes(String attr, String tag, String fromTag, String data) {
        if (m_handler != null)
            m_handler.attributes(attr, tag, fromTag, data);
    }

    @Override
    public void onSegment(int len,
            String part1,
            int end1,
            String part2,
            String part3,
            String part4,
            String part5,
            int clsid) {
        // All eight segment arguments are forwarded in their original order.
        if (m_handler != null)
            m_handler.segment(len, part1, end1, part2, part3, part4, part5, clsid);
    }
}
