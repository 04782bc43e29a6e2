/*
 * Client side of the taxi web API. Each public method turns one interface call into a fixed method
 * name appended to a URL prefix built in the constructor. It then posts the request object as JSON
 * (or, for the order image, issues a GET) and converts the reply to the expected type. Two
 * RestTemplate instances share the same Jackson and error-handler setup and differ only in
 * timeout: 10 seconds for ordinary calls, and 120 seconds for the address base, order image,
 * ratings, feedback, client info, friend registration and additional preferences. Some methods let
 * RestClientException reach the caller, while others catch any exception, log it and return null,
 * so callers must handle both styles.
 */
package lime.taxi.key.lib.web;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lime.taxi.key.lib.utils.CustomDateDeserializer;
import lime.taxi.key.lib.utils.CustomDateSerializer;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.EstimCostList;
import lime.taxi.key.lib.webAPIv1.ITaxiClientAPI;
import lime.taxi.key.lib.webAPIv1.ParamReqAuthRec;
import lime.taxi.key.lib.webAPIv1.ParamReqEstimCost;
import lime.taxi.key.lib.webAPIv1.ParamReqFeedback;
import lime.taxi.key.lib.webAPIv1.ParamReqNearestAdr;
import lime.taxi.key.lib.webAPIv1.ParamReqOrderAction;
import lime.taxi.key.lib.webAPIv1.ParamReqOrderCreate;
import lime.taxi.key.lib.webAPIv1.ParamReqRateAuto;
import lime.taxi.key.lib.webAPIv1.ParamReqRegisterAsFriend;
import lime.taxi.key.lib.webAPIv1.ParamReqRequestPin;
import lime.taxi.key.lib.webAPIv1.ParamReqSuggestAdr;
import lime.taxi.key.lib.webAPIv1.ParamReqSuggestAdrDetail;
import lime.taxi.key.lib.webAPIv1.ParamRespAddress;
import lime.taxi.key.lib.webAPIv1.ParamRespAddressData;
import lime.taxi.key.lib.webAPIv1.ParamRespClientInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefs;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefsAdd;
import lime.taxi.key.lib.webAPIv1.ParamRespSucces;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.module.SimpleModule;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Реализация RESTful API - уровень коммуникации с веб-сервером
 * 
 */
public class RestAPIImpl implements ITaxiClientAPI
{
	/**
	 * Applied to both the connect and the read timeout; 10 * 1000 gives 10000 ms.
	 */
	private static final int HTTP_TIMEOUT=10 * 1000;		// максимальное время попытки соединения (в мсек)
	/**
	 * 120 * 1000 gives 120000 ms, again used for both connect and read on restTemplateLong.
	 */
	private static final int HTTP_TIMEOUT_LONG=120 * 1000;	// максимальное время попытки соединения для медленных запросов (в мсек)

	private LimeLogger logger=LimeLogger.getLog();
	/**
	 * Field initializers run before the constructor body, so both templates exist as soon as
	 * construction finishes; each instance owns its own pair.
	 */
	private RestTemplate restTemplate=buildRestTemplate(HTTP_TIMEOUT);
	private RestTemplate restTemplateLong=buildRestTemplate(HTTP_TIMEOUT_LONG);
	private String urlPrefix;

	public RestAPIImpl(String serverURL,String versionProtocolSuffix)
	{
        // No separator is inserted, so serverURL must end with "/"; for example "S/" with suffix
        // "v1" gives "S/taxiclient/v1/", and method "getprefs" then resolves to
        // "S/taxiclient/v1/getprefs".
        urlPrefix=serverURL+"taxiclient/"+versionProtocolSuffix+"/";
	}
	
	/**
	 * Создает шаблонный RestTemplate для обработки REST-запросов
	 */
    private static RestTemplate buildRestTemplate(int _timeout)
    {
    	RestTemplate res=new RestTemplate();
    	HttpComponentsClientHttpRequestFactory reqFactory=new HttpComponentsClientHttpRequestFactory();
    	reqFactory.setReadTimeout(_timeout);
    	reqFactory.setConnectTimeout(_timeout);
    	res.setRequestFactory(reqFactory);
    	// Replaces RestTemplate's default error handler, so which HTTP statuses raise exceptions
    	// is decided by LimeResponseErrorHandler.
    	res.setErrorHandler(new LimeResponseErrorHandler());

    	// Only the converters added below are registered, replacing RestTemplate's defaults, so
    	// bodies are handled either as JSON through Jackson or as raw byte arrays such as the
    	// order image.
    	List<HttpMessageConverter<?>> messageConverters=new ArrayList<HttpMessageConverter<?>>();
    	MappingJacksonHttpMessageConverter conv=new MappingJacksonHttpMessageConverter();
    	
        ObjectMapper mapper = new ObjectMapper();
        // Сбрасываем формат даты в настройках сериализации
        SerializationConfig serialConfig = mapper.getSerializationConfig().withDateFormat(null);
        // withDateFormat returns a new configuration object, so it has to be set back on the
        // mapper or the cleared format would not take effect.
        mapper.setSerializationConfig(serialConfig);
        
        // Добавляем свои сереализатор и десереализатор для формата даты
        SimpleModule module = new SimpleModule("CustomDateModule", new Version(1, 0, 0, null));
        module.addDeserializer(Date.class, new CustomDateDeserializer());
        module.addSerializer(Date.class, new CustomDateSerializer());
        // After registration, every Date in requests and replies goes through the custom
        // serializer and deserializer instead of Jackson's built-in date handling.
        mapper.registerModule(module);

        conv.setObjectMapper(mapper);
        messageConverters.add(conv);
        messageConverters.add(new ByteArrayHttpMessageConverter());
        res.setMessageConverters(messageConverters);
        return res;
    }
	
	/**
	 * Возвращает полную строку URL REST-метода
	 * @param methodName - название REST-метода (например "getprefs")
	 * @return полная строка URL
	 */
	private String getUrlForMethod(String methodName)
	{
		return urlPrefix+methodName;
	}
	
	/**
	 * Вызывает REST-method с входящим параметром
	 * @param method - наименования метода в URL
	 * @param param - входящий параметр (если не требуется null)
	 * @param responseType - ожидаемый тип результата
	 * @param isResultCanBeNull - может быть ли результат null
	 * @return результат вызова
	 */
	private <RES> RES invokeRestMethod(String method,Object param,Class<RES> responseType,boolean isResultCanBeNull)	throws RestClientException
	{
		// Uses the short-timeout template; a null param is posted with no body.
		String surl=getUrlForMethod(method);
		
		String paramStr;
		if (param==null)
			paramStr="with no params";
		else
			paramStr="params="+param.toString();
		
		logger.Log(true,
		           "REST invoke url="+surl+" "+paramStr);

		// Blocks the calling thread until the reply arrives or the 10 s timeout expires.
		RES res=restTemplate.postForObject(surl,param,responseType);

		String resStr;
		if (res==null)
			resStr="with no result";
		else
			resStr="result="+res.toString();
		
		logger.Log(true,"REST invoke url="+surl+" "+resStr);
		
		// When nulls are not allowed, an empty reply becomes a RestClientException, so callers
		// without a try block, such as getPrefs, see an exception instead of null.
		if (!isResultCanBeNull)
		{
			if (res==null)
				throw new RestClientException("Null result not expected");
		}
		
		return res;
	}
	
	/**
	 * Вызывает REST-method с входящим параметром для длинных запросов
	 * @param method - наименования метода в URL
	 * @param param - входящий параметром в виде строки
	 * @param responseType - ожидаемый тип результата
	 * @param isResultCanBeNull - может быть ли результат null
	 * @return результат вызова
	 */
	private <RES> RES invokeRestMethodLongGet(String method,String param,Class<RES> responseType,boolean isResultCanBeNull)	throws RestClientException
	{
		String surl=getUrlForMethod(method);
		
		// The param is appended as-is after "?", so the caller must pass a ready query string like
		// "refid=123".
		if (param!=null)
			surl+="?"+param;
		
		logger.Log(true,"REST GET invoke beg url="+surl);
		
		// Dividing System.nanoTime by 1,000,000 gives milliseconds; e.g. a start of 5,000 and an
		// end of 7,500 log time=2500ms. nanoTime is monotonic, so wall-clock changes do not
		// distort the value.
		long startTime=System.nanoTime()/1000000;
		RES res=restTemplateLong.getForObject(surl,responseType);
		long time=System.nanoTime()/1000000-startTime;
		
		String resStr;
		if (res==null)
			resStr="with no result";
		else
			resStr="result="+res.toString();
		
		logger.Log(true,"REST GET invoke end url="+surl+" time="+time+"ms result="+resStr);
		
		return res;
	}
	
	/**
	 * Same flow as invokeRestMethod, but on the 120 s template and with elapsed time added to the
	 * log.
	 */
	private <RES> RES invokeRestMethodLong(String method,Object param,Class<RES> responseType,boolean isResultCanBeNull)	throws RestClientException
	{
		String surl=getUrlForMethod(method);
		
		String paramStr;
		if (param==null)
			paramStr="with no params";
		else
			paramStr="params="+param.toString();

		logger.Log(true,"REST POST invoke beg url="+surl+" "+paramStr);
		
		long startTime=System.nanoTime()/1000000;
		RES res=restTemplateLong.postForObject(surl,param,responseType);
		long time=System.nanoTime()/1000000-startTime;

		String resStr;
		if (res==null)
			resStr="with no result";
		else
			resStr="result="+res.toString();
		
		logger.Log(true,"REST invoke end url="+surl+" time="+time+"ms result="+resStr);
		if (!isResultCanBeNull)
		{
			if (res==null)
				throw new RestClientException("Null result not expected");
		}
		
		return res;
	}

	@Override
	public ParamRespPrefs getPrefs()
	{
		// Takes no request body and has no try block, so transport errors and a null reply both
		// propagate as RestClientException.
		return invokeRestMethod("getprefs",null,ParamRespPrefs.class,false);
	}

	@Override
	public ParamRespSucces requestPin(ParamReqRequestPin param)
	{
		try
		{
			// Any failure, including the null-result exception, is logged and turned into null, so
			// callers treat null as "request failed".
			return invokeRestMethod("requestpin",param,ParamRespSucces.class,false);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при запросе пин-кода!", e);
			return null;
		}
	}

	@Override
	public ParamRespSucces registerPin(ParamReqAuthRec param)
	{
		try
		{
			return invokeRestMethod("registerpin",param,ParamRespSucces.class,false);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при регистрации пин-кода!", e);
			return null;
		}
	}

	@Override
	public ParamRespAddressData getAddressBase(Integer param)
	{
		// The Integer is posted as the JSON body on the long-timeout template; a null reply
		// throws.
		return invokeRestMethodLong("getadb",param,ParamRespAddressData.class,false);
	}

	@Override
	public EstimCostList getEstimateCostList(ParamReqEstimCost param)
	{
		return invokeRestMethod("getestimcost",param,EstimCostList.class,false);
	}

	@Override
	public ParamRespSucces createOrder(ParamReqOrderCreate param)
	{
		return invokeRestMethod("createorder",param,ParamRespSucces.class,false);
	}

	@Override
	public ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param)
	{
		// Passing true lets an empty reply come back as null instead of raising; transport errors
		// still propagate.
		return invokeRestMethod("getcurrorderinfo",param,ParamRespOrderInfo.class,true);
	}

	@Override
	public ParamRespSucces doConfirm(ParamReqOrderAction param)
	{
		try
		{
			// As with requestPin, null here covers both server errors and an empty reply.
			return invokeRestMethod("doconfirm",param,ParamRespSucces.class,false);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при запросе подтверждения заказа!", e);
			return null;
		}
		
	}

	@Override
	public ParamRespSucces doReject(ParamReqOrderAction param)
	{
		// Unlike doConfirm, errors are not caught here, so the caller receives the exception.
		return invokeRestMethod("doreject",param,ParamRespSucces.class,false);
	}

	@Override
	public ParamRespSucces doCallVoditel(ParamReqOrderAction param)
	{
		return invokeRestMethod("docallvoditel",param,ParamRespSucces.class,false);
	}

	@Override
	public ParamRespSucces doCallDisp(ParamReqOrderAction param)
	{
		return invokeRestMethod("docalldisp",param,ParamRespSucces.class,false);
	}

	@Override
	public ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param)
	{
		try
		{
			// Failures are logged and reported as null rather than thrown.
			return invokeRestMethod("doconfirmautoarrived",param,ParamRespSucces.class,false);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при запросе подтверждения уведомления по авто!", e);
			return null;
		}
		
	}

	@Override
	public byte[] getOrderImage(String refId)
	{
		try
		{
			// Fetched by GET on the long template; the byte[] reply is read by
			// ByteArrayHttpMessageConverter. Both an empty reply and any error yield null.
			return invokeRestMethodLongGet("getorderimage","refid="+refId,byte[].class,true);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при запросе изображения по заказу!", e);
			return null;
		}
	}

	@Override
	public ParamRespSucces rateAuto(ParamReqRateAuto param)
	{
		try
		{
			// Posted on the long template; any exception is logged and mapped to null.
			return invokeRestMethodLong("rateauto",param,ParamRespSucces.class,false);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при установке рейнтига авто!", e);
			return null;
		}
	}

	@Override
	public ParamRespSucces addFeedback(ParamReqFeedback param)
	{
		try
		{
			// Same pattern as rateAuto: the 120 s timeout, with null on any failure.
			return invokeRestMethodLong("addfeedback",param,ParamRespSucces.class,false);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при отправке комментария!", e);
			return null;
		}
	}

	@Override
	public ParamRespAddress getNearestAdr(ParamReqNearestAdr param)
	{
		return null;
	}

	@Override
	public ParamRespAddress getSuggestAdr(ParamReqSuggestAdr param)
	{
		return null;
	}

	@Override
	public ParamRespAddress getSuggestAdrDetail(ParamReqSuggestAdrDetail param)
	{
		return null;
	}

	@Override
	public ParamRespClientInfo getClientInfo(ParamReqAuthRec param)
	{
		try
		{
			// Because nulls are allowed and exceptions are caught, a null result cannot tell "no
			// data" apart from "request failed".
			return invokeRestMethodLong("getclientinfo",param,ParamRespClientInfo.class,true);
		}
		catch (Exception e)
		{
			logger.LogExeption(false, "Ошибка при запросе данных по клиенту!", e);
			return null;
		}
	}

	@Override
	public ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param)
	{
		// Null is allowed and nothing is caught, so the caller gets null for an empty reply and an
		// exception for transport errors.
		return invokeRestMethodLong("registerasfriend",param,ParamRespSucces.class,true);
	}

	@Override
	public ParamRespPrefsAdd getPrefsAdd(ParamReqAuthRec param)
	{
		// A null reply raises RestClientException; nothing is caught here.
		return invokeRestMethodLong("getprefsadd",param,ParamRespPrefsAdd.class,false);
	}
}
