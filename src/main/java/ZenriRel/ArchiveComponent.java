package ZenriRel;

import java.util.Vector;

// An archive component: its entry list and the sink of archive bytes written while streaming.
interface ArchiveComponent {
	Vector getEntries();

	void dataWritten(byte[] data, int offset, int length);
}
