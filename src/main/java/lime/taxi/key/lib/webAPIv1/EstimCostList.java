/*
 * Wrapper holding the estimate answer's list of priced options.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of "getestimcost"; stored as "estimCostList".
 */
public class EstimCostList
{
	/**
	 * Starts as an empty ArrayList, so reading it before any set gives no options rather than
	 * null; setCostlist can still replace it with null.
	 */
	private List<EstimCostInfo> costlist = new ArrayList<EstimCostInfo>();

	public EstimCostList()
	{
	}

	public List<EstimCostInfo> getCostlist() {
		return costlist;
	}

	public void setCostlist(List<EstimCostInfo> costlist) {
		this.costlist = costlist;
	}
}
