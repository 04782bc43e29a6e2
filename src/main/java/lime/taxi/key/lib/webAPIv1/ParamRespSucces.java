/*
 * Outcome of an action call, a success flag and a message, built either empty for filling through
 * setters or in one step.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * Result of an action: success flag and the server's message.
 */
public class ParamRespSucces
{
	/**
	 * A primitive boolean, so a response built with the no-argument constructor reports failure
	 * until set.
	 */
	private boolean success;
	private String msg;

	public ParamRespSucces()
	{
	}

	public ParamRespSucces(boolean success, String msg)
	{
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "ParamRespSucces [success=" + success + ", msg=" + msg + "]";
	}

}
