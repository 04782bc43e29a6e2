package lime.taxi.key.lib.webAPIv1;

/**
 * Answer of the address methods the app does not call.
 */
public class ParamRespAddress
{
}
