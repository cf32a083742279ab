package ZenriRel;

import java.util.ArrayList;

// A DER SEQUENCE OF: each element is made by createElement and decoded in turn.
abstract class DerList extends DerCodec {
	ArrayList<DerCodec> elements = new ArrayList<>();

	protected abstract DerCodec createElement();

	public void add(DerCodec element) {
		elements.add(element);
	}

	@Override
	protected int decodeFrom(byte[] bytes, int offset) {
		elements.clear();
		while (offset < contentEnd) {
			DerCodec element = createElement();
			offset = element.decode(bytes, offset);
			if (!element.valid) {
				return offset;
			}
			elements.add(element);
		}
		return finishDecode(bytes, offset);
	}
}
