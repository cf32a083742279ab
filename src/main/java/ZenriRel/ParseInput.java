package ZenriRel;

// Where the parser stands in the document when it hands a segment's text over: the segment number and the line and column it starts at.
public interface ParseInput {
    int getSegmentNumber();

    int getLine();

    int getColumn();
}
