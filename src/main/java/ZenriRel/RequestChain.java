package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Hands one response body to several parser steps, each reading it whole.
public class RequestChain implements ExecutableStep {
	private final List<ExecutableStep> steps = new ArrayList<ExecutableStep>();

	public void add(ExecutableStep step) {
		steps.add(step);
	}

	@Override
	public void reset() {
		for (ExecutableStep step : steps) {
			step.reset();
		}
	}

	@Override
	public void characters(char[] chars, int start, int length) throws Exception {
		for (ExecutableStep step : steps) {
			step.characters(chars, start, length);
		}
	}

	@Override
	public void finish() throws Exception {
		for (ExecutableStep step : steps) {
			step.finish();
		}
	}
}
