/*
 * Block decoder for PPMd-compressed data driven as a state machine by repeated decodeStep calls.
 * State 0 reads a 16-bit header that sets the model order and allocation size and allocates the
 * model, state 1 keeps decoding, state 7 means finished, and startInit selects state 14, which
 * decodes once after init(0).
 */
package ZenriRel;

class PpmdDecoder extends BlockDecoder {

	private long memorySize = 0;
	private PpmdModel model;

	public PpmdDecoder(long memSize) {
		super();
		memorySize = memSize;
	}

	@Override
	protected boolean decodeStep() {
		try {
			switch (state) {
			case 0: // Read the model header
				int hdr = input.readBits(
						16);
				if (hdr == -1)
					throw new ApiException(
							130,
							"Out of input.");

				// Read order and allocation size
				int modelOrder = (hdr & 0xF) + 1;
				// Low 4 bits give order minus 1 and the next 8 bits give allocation size minus 1;
				// header 0x0125 gives order 6 and size 19.
				int allocSize = ((hdr >> 4) & 0xFF) + 1;
				if (modelOrder < 2 || modelOrder > 16)
					throw new ApiException(
							101,
							"Bad model order.");
				if (allocSize < 1 || allocSize > 256)
					throw new ApiException(
							101,
							"Bad allocation size.");

				// Initialize model
				model = new PpmdModel(
						modelOrder, allocSize);
				// Two bytes less than the configured memory size are offered to the model.
				if (!model.allocate(memorySize - 2))
					throw new ApiException(
							153,
							"Memory allocation for PPMd failed.");
				state = 1;
				break;

			case 14:
				model.init(0);
				model.decode(input,
						output);
				state = 7; // No more input!
				return true;

				// Continue decoding
			case 1:
				break;
			case 7: // Finished
				return false;
			default:
				throw new ApiException(
						199,
						"End of case statement.");
			}

			// Decode result 1 ends the stream and returns true; 0, 2 or any other result returns
			// false.
			switch (model.decode(input, output)) {
			case 0:
				return false;
			case 1: // End of stream.
				state = 7;
				return true;
			case 2:
				return false;
			}
		} catch (ApiException ce) {
			// Running out of input returns false instead of failing; other codes propagate, and
			// non-API exceptions become code 101.
			if (ce.getErrorCode() == 130)
				return false;
			else
				throw ce;
		} catch (Exception ie) {
			throw new ApiException(101,
					"Error decoding compressed data.");
		}
		return false;
	}

	@Override
	public void startInit() {
		state = 14;
	}
}
