/*
 * Login packet with id 80. After the three-byte header, the body is a UTF-8 XML document with a
 * login element and a response element holding the encoded response bytes. Parsing reads the
 * header, feeds the remaining bytes to the XML parser and decodes the response. Serialization
 * writes the header followed by the XML bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public final class LoginMessage extends unnamed.Packet
{
	public String login = null;
	public byte[] response = null;


	public LoginMessage(final byte[] buffer)
	{
		parse(buffer);
	}

	public LoginMessage(final short orig, final String login, final byte[] response)
	{
		super((short) 80, orig);

		this.login = login;
		this.response = response;
	}


	public final int parse(final byte[] buffer)
	{
		final int offset = super.parse(buffer);
		// At least one body byte is required. The method returns the header offset, not the end of
		// the body, and parsed shows whether the XML could be read.
		if (offset > 0 && (buffer.length - offset) > 0)
		{
			this.parsed = parseXml(buffer, offset, buffer.length - offset);
			return offset;
		}

		return -1;
	}

	public final byte[] serialize()
	{
		final byte[] partOne = super.serialize();
		final byte[] partTwo = buildXml();

		final byte[] ac = new byte[partOne.length + partTwo.length];
		int cursor = 0;

		System.arraycopy(partOne, 0, ac, cursor, partOne.length);
		cursor += partOne.length;

		System.arraycopy(partTwo, 0, ac, cursor, partTwo.length);
		return ac;
	}

	private byte[] buildXml()
	{
		try
		{
			final StringBuffer out = new StringBuffer();
			out.append("<?xml version='1.0' encoding='UTF-8'?>");

			out.append(XmlTags.open("data"));

			// login
			out.append(XmlTags.open("login"));
			out.append(login);
			out.append(XmlTags.close("login"));

			// response
			out.append(XmlTags.open("response"));
			// The binary response goes through Util.encode to become XML text, and parseXml
			// reverses this with Util.decode.
			out.append(Util.encode(response));
			out.append(XmlTags.close("response"));

			out.append(XmlTags.close("data"));

			// Any failure while building the XML yields null.
			return out.toString().getBytes("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private boolean parseXml(final byte[] buf, final int sPos, final int len)
	{
		try
		{
			final unnamed.XmlElement root = (new unnamed.ElementParser()).parse(new InputStreamReader(new ByteArrayInputStream(buf, sPos, len), "UTF-8"));
			{
				// login
				login = ((unnamed.XmlElement)root.getElementsByName("login").elementAt(0)).getText();
				response = Util.decode(((unnamed.XmlElement)root.getElementsByName("response").elementAt(0)).getText());
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
