package ZenriRel;

// A connection a MySQL front serves its clients from.
interface DataConnection {
}
