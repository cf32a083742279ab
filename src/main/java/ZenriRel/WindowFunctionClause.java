package ZenriRel;

// The clause node of a window function in a select list; its window carries the OVER specification.
public class WindowFunctionClause extends ClauseNode {
    private final Window window;

    public WindowFunctionClause(ColumnContext context) {
        super(ClauseType.SelectListItem);
        this.window = new Window(context);
    }

    public Window getWindow() {
        return window;
    }

    public static class Window {
        private final ColumnContext context;

        public Window(ColumnContext context) {
            this.context = context;
        }

        public ColumnContext getContext() {
            return context;
        }
    }
}
