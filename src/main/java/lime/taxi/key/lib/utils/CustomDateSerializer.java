package lime.taxi.key.lib.utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes dates in the server's format {@link #DATE_FORMAT}, local time.
 */
public class CustomDateSerializer extends JsonSerializer<Date>
{
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException
	{
		// a new formatter each time: SimpleDateFormat must not be shared between threads
		gen.writeString(new SimpleDateFormat(DATE_FORMAT).format(value));
	}
}
