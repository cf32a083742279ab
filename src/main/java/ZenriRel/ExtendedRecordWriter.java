package ZenriRel;

public interface ExtendedRecordWriter extends RecordWriter2 {
	
}
