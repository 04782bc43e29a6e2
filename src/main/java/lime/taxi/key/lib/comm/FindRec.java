package lime.taxi.key.lib.comm;

/**
 * One upper-cased part of a search query, with its weight.
 */
public class FindRec
{
	private String findpart;
	private int koef;

	public FindRec(String findpart, int koef)
	{
		this.findpart = findpart;
		this.koef = koef;
	}

	public String getFindpart() {
		return findpart;
	}
}
