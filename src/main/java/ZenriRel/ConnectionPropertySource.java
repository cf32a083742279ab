package ZenriRel;

// The connection properties of a platform as one flat array, 19 values per property (see SliceIterator).
public interface ConnectionPropertySource
{
    String[] getValues();
}
