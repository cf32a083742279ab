package ZenriRel;

// The segment registry an ordering uses by default.
class DefaultSegmentRegistry implements SegmentRegistry {
}
