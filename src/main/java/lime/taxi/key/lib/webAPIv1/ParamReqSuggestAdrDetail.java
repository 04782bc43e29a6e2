package lime.taxi.key.lib.webAPIv1;

/**
 * Request of the server's address search, which the app does not call.
 */
public class ParamReqSuggestAdrDetail
{
}
