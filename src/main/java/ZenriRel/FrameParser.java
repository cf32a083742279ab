/*
 * A state machine built on ChunkParser. Each call to process receives a block whose size was
 * requested by the previous expect call. The parser first skips 3 bytes, then reads one flags
 * byte, then skips 6 bytes. Flag bits then choose optional sections in a fixed order: 0x4 is a
 * 2-byte length followed by that many bytes, 0x8 and 0x10 are zero-terminated fields read one byte
 * at a time, and 0x2 is a 2-byte field. expect(0) requests nothing more.
 */
package ZenriRel;

class FrameParser extends ChunkParser
{
	int flags = 0;
	int state = 100;
	Stopwatch buffer = new Stopwatch();
	
	public FrameParser()
	{
		// The first 3 bytes are requested here; state 100 receives them and ignores their content.
		super.expect(0x3);
		
		state = 100;	
	}

	/* Each state asks the base parser how many bytes the next call receives. */
	@Override
	public void process(byte[] data, int offset, int length)
	{
		switch(state)
		{
			case 100:
			{
				state = 110;
				super.expect(0x1);
			}
			break;
			
			case 110:
			{
				// The flags byte is kept in a field because every later state branches on it.
				flags = (data[offset] & 0xff);
							
				state = 120;
				super.expect(0x6);
			}
			break;

			case 120:
			{
				// The else-if order 0x4, 0x8, 0x10, 0x2 sets the order of sections, and each later
				// state repeats the same chain for the bits that follow it.
				if ((flags & 0x4) != 0)
				{
					state = 130;
					super.expect(0x2);
				}
				else if ((flags & 0x8) != 0)
				{
					state = 140;
					super.expect(0x1);
				}
				else if ((flags & 0x10) != 0)
				{
					state = 150;
					super.expect(0x1);
				}
				else if ((flags & 0x2) != 0)
				{
					state = 160;
					super.expect(0x2);
				}
				else
					super.expect(0x0);
				
			}
			break;

			case 130: /* two-byte little-endian length */
			{
				// The low byte comes first, e.g. bytes 0x05 0x01 give 5 + 256 = 261 bytes
				// requested in state 131.
				int level = (data[offset] & 0xff) + ((data[offset+1] & 0xff) << 8);
				
				// A zero length skips the body and goes straight to the next flagged section.
				if (level > 0)
				{
					state = 131;
					super.expect(level);
				}
				else if((flags & 0x8) != 0)
				{
					state = 140;
					super.expect(0x1);
				}
				else if ((flags & 0x10) != 0)
				{
					state = 150;
					super.expect(0x1);
				}
				else if ((flags & 0x2) != 0)
				{
					state = 160;
					super.expect(0x2);
				}
				else
					super.expect(0x0);

			}
			break;
			
			case 131:
			{
				// expect(0) is the fallback and is replaced below when any later flag bit is set.
				super.expect(0x0);
				
				if((flags & 0x8) != 0)
				{
					state = 140;
					super.expect(0x1);
				}
				else if ((flags & 0x10) != 0)
				{
					state = 150;
					super.expect(0x1);
				}
				else if ((flags & 0x2) != 0)
				{
					state = 160;
					super.expect(0x2);
				}
				else
					super.expect(0x0);
				
			}
			break;

			case 140: /* zero-terminated field */
			{
				// A nonzero byte leaves the state and the expected size unchanged, so the next
				// call delivers the next single byte of the field.
				if((byte)(data[offset] & 0xff) == 0)
				{
					if ((flags & 0x10) != 0)
					{
						state = 150;
						super.expect(0x1);
					}
					else if ((flags & 0x2) != 0)
					{
						state = 160;
						super.expect(0x2);
					}
					else
						super.expect(0x0);
				}
			}
			break;

			case 150: /* zero-terminated field */
			{
				if((byte)(data[offset] & 0xff) == 0)
				{
					if ((flags & 0x2) != 0)
					{
						state = 160;
						super.expect(0x2);
					}
					else
						super.expect(0x0);
				}
			}
			break;

			// The 2-byte field is the last section, so nothing more is requested.
			case 160:
			{
				super.expect(0x0);
			}
			break;
		}
	}

}
