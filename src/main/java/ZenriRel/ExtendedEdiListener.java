package ZenriRel;

public interface ExtendedEdiListener extends EdiListener {}
