/*
 * A header-only packet: parse and serialize defer to Packet and add no body.
 */
package unnamed;

public final class PauseBroadcast extends Packet {
	//-------------------------------------------------------
	// Constructors
	//-------------------------------------------------------
	
	public PauseBroadcast(byte[] data) {
		// Parses at construction; there is no constructor for building one to send.
		this.parse(data);
	}
	
	//-------------------------------------------------------
	// Public
	//-------------------------------------------------------
	
	public final int parse(byte[] data) {
		final int l = super.parse(data);
		// Marked parsed whatever super.parse returned.
		this.parsed = true;
		return l;
	}

	public final byte[] serialize() {
		return super.serialize();
	}
	
	public final String toString() {
		return "PauseBroadcast";
	}
}
