package ZenriRel;

import java.util.zip.CRC32;

// CRC-32 of decompressed data, as kept in a GZIP trailer.
class Crc32Checksum extends CRC32
{
}
