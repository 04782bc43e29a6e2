/*
 * Jackson deserializer that parses a date string with the pattern CustomDateSerializer writes, so
 * dates make the round trip between app and server.
 */
package lime.taxi.key.lib.utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads dates in the server's format {@link CustomDateSerializer#DATE_FORMAT}, local time.
 */
public class CustomDateDeserializer extends JsonDeserializer<Date>
{
	@Override
	public Date deserialize(JsonParser parser, DeserializationContext ctx) throws IOException
	{
		try {
			// A new SimpleDateFormat per call, because one instance must not be shared between
			// threads.
			return new SimpleDateFormat(CustomDateSerializer.DATE_FORMAT).parse(parser.getText());
		} catch (ParseException e) {
			// A string that does not match becomes Jackson's mapping exception carrying the parse
			// message.
			throw ctx.weirdStringException(Date.class, e.getMessage());
		}
	}
}
