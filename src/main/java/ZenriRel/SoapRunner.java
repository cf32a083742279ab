package ZenriRel;

// Runs one SOAP call: posts the envelope through a BaseEdiHandler and streams the reply into the response step, which is set up for this one call (its configuration is not reset).
public class SoapRunner {
    private final BaseEdiHandler exchange;
    private final String invalidCharReplacement;
    private ExecutableStep handler;

    public SoapRunner(RequestInfo request, ExecutableStep handler, String invalidCharReplacement) {
        this.exchange = new BaseEdiHandler(null, request, null, true);
        this.handler = handler;
        this.invalidCharReplacement = invalidCharReplacement;
    }

    public BaseEdiHandler request() {
        return exchange;
    }

    public void setBody(String xml) {
        exchange.setRequestBody(xml);
    }

    public void setHandler(ExecutableStep handler) {
        this.handler = handler;
    }

    public void run() throws ApiException3 {
        exchange.setParser(handler == null ? null : new ExecutableStep() {
            public void reset() {
            }

            public void characters(char[] chars, int start, int length) throws Exception {
                if (invalidCharReplacement != null && !invalidCharReplacement.isEmpty()) {
                    for (int i = start; i < start + length; i++) {
                        if (chars[i] == '\uFFFD') {
                            chars[i] = invalidCharReplacement.charAt(0);
                        }
                    }
                }
                handler.characters(chars, start, length);
            }

            public void finish() throws Exception {
                handler.finish();
            }
        });
        try {
            exchange.send();
        } finally {
            exchange.close();
        }
    }
}
