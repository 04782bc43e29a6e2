/*
 * Contract for calls to the dispatch server. Most methods take one request bean and return one
 * response bean: actions answer with a success flag and a message, while prefs, address base,
 * estimates, order state, addresses, client info and extra prefs each have their own result type.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * The dispatch server's client API, version 1.
 */
public interface ITaxiClientAPI
{
	ParamRespPrefs getPrefs();

	ParamRespSucces requestPin(ParamReqRequestPin param);

	ParamRespSucces registerPin(ParamReqAuthRec param);

	/**
	 * Takes a boxed Integer rather than a request bean, so null is a possible argument.
	 */
	ParamRespAddressData getAddressBase(Integer param);

	EstimCostList getEstimateCostList(ParamReqEstimCost param);

	ParamRespSucces createOrder(ParamReqOrderCreate param);

	ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param);

	ParamRespSucces doConfirm(ParamReqOrderAction param);

	ParamRespSucces doReject(ParamReqOrderAction param);

	ParamRespSucces doCallVoditel(ParamReqOrderAction param);

	ParamRespSucces doCallDisp(ParamReqOrderAction param);

	ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param);

	/**
	 * Returns raw bytes for the order named by refId; it is the only method here that takes a bare
	 * string instead of a request bean.
	 */
	byte[] getOrderImage(String refId);

	ParamRespSucces rateAuto(ParamReqRateAuto param);

	ParamRespSucces addFeedback(ParamReqFeedback param);

	ParamRespAddress getNearestAdr(ParamReqNearestAdr param);

	ParamRespAddress getSuggestAdr(ParamReqSuggestAdr param);

	ParamRespAddress getSuggestAdrDetail(ParamReqSuggestAdrDetail param);

	ParamRespClientInfo getClientInfo(ParamReqAuthRec param);

	ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param);

	ParamRespPrefsAdd getPrefsAdd(ParamReqAuthRec param);
}
