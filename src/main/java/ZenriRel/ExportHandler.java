package ZenriRel;

// Receives the results a MySQL front exports to its client.
interface ExportHandler {
}
