/*
 * Names the three kinds of input: a local file, a stream or data.
 */
package ZenriRel;

public enum InputSourceType
{
    LocalFile,
    Stream,
    Data;
}
