package lime.taxi.key.lib.webAPIv1;

/**
 * Portable reference to an address of the address base: type ("building", "place", "city" or
 * "empty"), its idx there, and the comment (entrance, where to drive up).
 */
public class SerializedAddress
{
	private String type;
	private int idx;
	private String comment;

	public SerializedAddress()
	{
	}

	public SerializedAddress(String type, int idx, String comment)
	{
		this.type = type;
		this.idx = idx;
		this.comment = comment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		return "SerializedAddress [type=" + type + ", idx=" + idx + ", comment=" + comment + "]";
	}
}
