/*
 * Turns a received byte array into the matching message object by reading the type id with
 * Packet.readId and switching on it. Any id without a case leaves msg null, so callers get either
 * a fully parsed message of a known type or null.
 */
package unnamed;

/**
 * Factory for message objects based on the message type read from a byte
 * array.
 */
public final class MessageParser
{

	/**
	 * @return the message contained in the byte array passed in, or null
	 */
	public static Packet parseMessage (byte data[])
	{
		Packet msg = null;
		
		// Each constructor parses the whole array, and its parse sets parsed only on success, so an
		// invalid message is dropped here rather than returned half-filled.
		switch (Packet.readId (data))
		{
		// The handled ids are not contiguous: 1 to 3, 85, 212 to 223, selected ids from 227 to
		// 240, and 301 to 304. For example, 224 and 229 fall through to null.
		case 1:
			msg = new Message1 (data);
			if (!msg.parsed) msg = null;
			break;
		case 2:
			msg = new Message2 (data);
			if (!msg.parsed) msg = null;
			break;
		case 3:
			msg = new Message3 (data);
			if (!msg.parsed) msg = null;
			break;
		case 85:
			msg = new Message85 (data);
			if (!msg.parsed) msg = null;
			break;
		case 212:
			msg = new Message212 (data);
			if (!msg.parsed) msg = null;
			break;
		case 213:
			// AuthenticationResp counts as parsed once its status byte is read, even if no text
			// follows.
			msg = new AuthenticationResp (data);
			if (!msg.parsed) msg = null;
			break;
		case 214:
			msg = new CamStatusChangedNotif (data);
			if (!msg.parsed) msg = null;
			break;
		case 215:
			msg = new Message215 (data);
			if (!msg.parsed) msg = null;
			break;
		case 216:
			msg = new Message216 (data);
			if (!msg.parsed) msg = null;
			break;
		case 217:
			msg = new Message217 (data);
			if (!msg.parsed) msg = null;
			break;
		case 218:
			msg = new Message218 (data);
			if (!msg.parsed) msg = null;
			break;
		case 219:
			msg = new Message219 (data);
			if (!msg.parsed) msg = null;
			break;
		case 220:
			msg = new AddressInfoResp (data);
			if (!msg.parsed) msg = null;
			break;
		case 221:
			msg = new Message221 (data);
			if (!msg.parsed) msg = null;
			break;
		case 222:
			msg = new AddressMsg (data);
			if (!msg.parsed) msg = null;
			break;
		case 223:
			msg = new Message223 (data);
			if (!msg.parsed) msg = null;
			break;
		case 227:
			msg = new Message227 (data);
			if (!msg.parsed) msg = null;
			break;
		case 228:
			msg = new RegistrationResp (data);
			if (!msg.parsed) msg = null;
			break;
		case 231:
			msg = new Message231 (data);
			if (!msg.parsed) msg = null;
			break;
		case 233:
			msg = new Message233 (data);
			if (!msg.parsed) msg = null;
			break;
		case 235:
			msg = new Message235 (data);
			if (!msg.parsed) msg = null;
			break;
		case 237:
			msg = new MotionSettingsMsg (data);
			if (!msg.parsed) msg = null;
			break;
		case 238:
			msg = new Message238 (data);
			if (!msg.parsed) msg = null;
			break;
		case 239:
			msg = new Message239 (data);
			if (!msg.parsed) msg = null;
			break;
		case 240:
			msg = new Message240 (data);
			if (!msg.parsed) msg = null;
			break;
		case 301:
			msg = new Message301 (data);
			if (!msg.parsed) msg = null;
			break;
		case 302:
			msg = new Message302 (data);
			if (!msg.parsed) msg = null;
			break;
		case 303:
			msg = new Message303 (data);
			if (!msg.parsed) msg = null;
			break;
		case 304:
			msg = new Message304 (data);
			if (!msg.parsed) msg = null;
			break;
        }
        // Null covers both an unknown id and a failed parse, and the result alone does not tell
        // these cases apart.
        return msg;
    }
}
