package ZenriRel;

// Raw deflate decompressor kept across the chunks of a streamed response body.
class StreamingDecompressor extends RawDecompressor
{
}
