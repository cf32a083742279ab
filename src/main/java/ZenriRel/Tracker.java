package ZenriRel;

class Tracker {
}
