package ZenriRel;

/**
 * A node wrapping a single segment.
 * 
 *
 */
class SegmentNode extends Node {
	private Segment segment;
	
	/**
	 * Constructor - Creates a new SegmentNode.
	 * 
	 * @param a_segment		The segment.
	 */
	public SegmentNode(Segment a_segment){
		segment = a_segment;
	}
	
	public String getId() {
		return segment.getId();
	}
	
	public String getName() {
		return segment.getName();
	}

	public int getEntryCount() {
		// One segment is both start and end, so the count is always 1.
		return 1; // just this entry
	};
		
	public Segment getStartSegment() {
    	return segment;
    }
	
	public Segment getEndSegment() { 
    	return segment;
    }
}
