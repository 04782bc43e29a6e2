package stubs.dispatch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import lime.taxi.key.lib.dao.addressbase.protobuf.AddressDetailBuildingProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.AddressDetailPlaceProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.AddressDetailProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.BuildingProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.CityProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.PlaceProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.PlacesCatProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.UlicaCatProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.UlicaProto;
import lime.taxi.key.lib.utils.CustomDateDeserializer;
import lime.taxi.key.lib.utils.CustomDateSerializer;
import lime.taxi.key.lib.webAPIv1.AutoInfo;
import lime.taxi.key.lib.webAPIv1.AutoOnMap;
import lime.taxi.key.lib.webAPIv1.BonusInfo;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.EstimCostInfo;
import lime.taxi.key.lib.webAPIv1.EstimCostList;
import lime.taxi.key.lib.webAPIv1.ParamRespAddressData;
import lime.taxi.key.lib.webAPIv1.ParamRespClientInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefs;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefsAdd;
import lime.taxi.key.lib.webAPIv1.ParamRespSucces;
import lime.taxi.key.lib.webAPIv1.Point;
import lime.taxi.key.lib.webAPIv1.TripInfo;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the taxi dispatch server, which commands the cars and cannot be had here. A small
 * HTTP server on loopback answering every method the app's RestAPIImpl calls
 * (POST /taxiclient/v1/&lt;method&gt;, GET getorderimage), the log upload (/uploadlog), the region
 * pages (/info/...) and map tiles (any /&lt;z&gt;/&lt;x&gt;/&lt;y&gt;.png). Its answers are computed from the
 * requests and from a data file of one small town (town.json). The dispatcher's and the driver's
 * parts are control calls: the public methods below, and GET /control/&lt;call&gt; (see README.md).
 */
public class DispatchServer implements HttpHandler
{
	/** the key the app decrypts the address base with (CryptoUtils.decrypt) */
	private static final String ADB_KEY = "ADDRESS_BASE_KEY_PLACEHOLDER";
	/** tables of the address base, each one ZIP entry &lt;name&gt;.dat, in the app's order */
	private static final String[] ADB_TABLES = {"city", "ulicacat", "ulica", "placescat", "place", "building",
			"addressdetail", "addressdetailbuilding", "addressdetailplace"};
	private static final double SPEED_KMH = 30;	// car speed, for times and waiting
	private static final double STEP_KM = 0.2;		// how far a car moves per poll of its order

	/** an order as the server keeps it */
	private static class Order
	{
		ParamRespOrderInfo info;
		String phone;
		int region;
		JsonNode option;
		boolean withbonus;
		int car;
		List<Point> track = new ArrayList<Point>();
	}

	private final HttpServer server;
	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode data;
	private final Map<String, Map<Integer, JsonNode>> rows = new HashMap<String, Map<Integer, JsonNode>>();
	private final Map<Integer, byte[]> bases = new HashMap<Integer, byte[]>();
	private final Map<String, String> pins = new HashMap<String, String>(), sms = new HashMap<String, String>();
	private final Map<String, ParamRespClientInfo> clients = new LinkedHashMap<String, ParamRespClientInfo>();
	private final Set<String> friends = new HashSet<String>();
	private final Map<Integer, Point> carPos = new HashMap<Integer, Point>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	private final List<JsonNode> ratings = new ArrayList<JsonNode>(), feedback = new ArrayList<JsonNode>();
	private final List<String> actions = new ArrayList<String>();
	private final Random random = new Random();
	private String version = "v1";
	private String lastRefId;

	public DispatchServer(int port, File dataFile) throws IOException
	{
		// the wire mapper as RestAPIImpl builds it
		mapper.setSerializationConfig(mapper.getSerializationConfig().withDateFormat(null));
		SimpleModule module = new SimpleModule("CustomDateModule", new Version(1, 0, 0, null));
		module.addDeserializer(Date.class, new CustomDateDeserializer());
		module.addSerializer(Date.class, new CustomDateSerializer());
		mapper.registerModule(module);
		// data rows carry more than the DTOs read from them
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		data = mapper.readTree(dataFile);
		for (String table : Arrays.asList("regions", "city", "ulicacat", "ulica", "placescat", "place", "building",
				"addressdetail", "addressdetailbuilding", "addressdetailplace", "cars")) {
			Map<Integer, JsonNode> m = new LinkedHashMap<Integer, JsonNode>();
			for (JsonNode r : data.path(table))
				m.put(r.get("idx").asInt(), r);
			rows.put(table, m);
		}
		// a place on a building stands where the building does
		for (JsonNode p : rows.get("place").values()) {
			JsonNode b = row("building", p.path("buildingid").asInt());
			if (b != null && !p.has("latitude")) {
				((ObjectNode) p).put("latitude", b.get("latitude").asDouble());
				((ObjectNode) p).put("longitude", b.get("longitude").asDouble());
			}
		}
		for (JsonNode c : rows.get("cars").values())
			carPos.put(c.get("idx").asInt(), coord(c));
		for (JsonNode c : data.path("clients"))
			clients.put(c.get("phone").asText(), mapper.readValue(c, ParamRespClientInfo.class));

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	/** java stubs.dispatch.DispatchServer [port [datafile]] */
	public static void main(String[] args) throws IOException
	{
		DispatchServer s = new DispatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
				new File(args.length > 1 ? args[1] : "stubs/dispatch/town.json"));
		s.start();
		System.out.println("dispatch stand-in at http://localhost:" + s.getPort() + "/");
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	// ---------------------------------------------------------------- control calls

	/** the protocol version served (default "v1"); any other one is answered with HTTP 418 */
	public synchronized void setProtocolVersion(String v)
	{
		version = v;
	}

	/** builds the region's address base anew (new cipher IV, so its hash changes) */
	public synchronized void rebuildAddressBase(int region)
	{
		bases.remove(region);
	}

	/** the last SMS text sent to the phone ("KEYTAXI ... &lt;pin&gt;"), null when none */
	public synchronized String getLastSms(String phone)
	{
		return sms.get(phone);
	}

	/** the refId of the order created last */
	public synchronized String getLastRefId()
	{
		return lastRefId;
	}

	public synchronized ParamRespOrderInfo getOrder(String refId)
	{
		return order(refId).info;
	}

	/**
	 * The dispatcher assigns a car to an order being searched for (state 2): carIdx 0 takes the
	 * free car of the region nearest to the pickup.
	 */
	public synchronized ParamRespOrderInfo assignCar(String refId, int carIdx)
	{
		Order o = order(refId);
		List<Integer> free = freeCars(o.region);
		if (carIdx == 0)
			for (int c : free)
				if (carIdx == 0 || km(carPos.get(c), o.info.getFromCoord()) < km(carPos.get(carIdx), o.info.getFromCoord()))
					carIdx = c;
		if (o.info.getState() != 1 || !free.contains(carIdx))
			throw new IllegalStateException("нет свободной машины " + carIdx + " для заказа в состоянии " + o.info.getState());
		AutoInfo a = bean(row("cars", carIdx), AutoInfo.class);
		a.setCoord(carPos.get(carIdx));
		a.setWaiting(minutes(km(a.getCoord(), o.info.getFromCoord())));
		o.car = carIdx;
		o.info.setAutoinfo(a);
		o.info.setAutoOnMap(null);
		o.info.setState(2);
		return o.info;
	}

	/**
	 * The dispatcher's and the driver's part after the car is assigned: state 3 or 8 (car coming,
	 * it moves to the pickup on each poll), 4 (car at the pickup), 5 (trip, the car moves towards
	 * the destination on each poll), 6 (trip done, with its receipt) or 7 (cancelled with the reason).
	 */
	public synchronized ParamRespOrderInfo setState(String refId, int state, String reason)
	{
		Order o = order(refId);
		ParamRespOrderInfo i = o.info;
		AutoInfo a = i.getAutoinfo();
		if (isFinal(i.getState()) || (state != 7 && (o.car == 0 || !Arrays.asList(3, 4, 5, 6, 8).contains(state))))
			throw new IllegalStateException("заказ в состоянии " + i.getState() + " не переходит в " + state);
		if (state == 4 || state == 5) {
			a.setCoord(i.getFromCoord());
			a.setWaiting(0);
			o.track.clear();
			o.track.add(a.getCoord());
		}
		if (state == 6)
			i.setTripInfo(receipt(o));
		if (state == 7)
			i.setCancel_reason(reason);
		i.setState(state);
		return i;
	}

	/** stored log uploads by file name */
	public synchronized Map<String, byte[]> getUploads()
	{
		return new LinkedHashMap<String, byte[]>(uploads);
	}

	/** stored ratings, the rateauto requests as sent */
	public synchronized List<JsonNode> getRatings()
	{
		return new ArrayList<JsonNode>(ratings);
	}

	/** stored feedback, the addfeedback requests as sent */
	public synchronized List<JsonNode> getFeedback()
	{
		return new ArrayList<JsonNode>(feedback);
	}

	/** order actions received: "&lt;method&gt; &lt;refId&gt;" (doconfirm, doreject, doconfirmautoarrived, docallvoditel, docalldisp) */
	public synchronized List<String> getActions()
	{
		return new ArrayList<String>(actions);
	}

	// ---------------------------------------------------------------- HTTP

	/** an answer with another HTTP status */
	private static class HttpError extends RuntimeException
	{
		final int code;

		HttpError(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		int code = 200;
		Object res;
		String type = "text/plain; charset=UTF-8";
		try {
			String[] path = ex.getRequestURI().getPath().split("/");
			Map<String, String> q = new HashMap<String, String>();
			if (ex.getRequestURI().getRawQuery() != null)
				for (String kv : ex.getRequestURI().getRawQuery().split("&"))
					q.put(URLDecoder.decode(kv.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), "UTF-8"));
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				res = route(path, q, body);
			}
			if (res instanceof byte[])
				type = "image/png";
			else if (!(res instanceof String)) {
				type = "application/json; charset=UTF-8";
				res = mapper.writeValueAsString(res);
			} else if (path[1].equals("info"))
				type = "text/html; charset=UTF-8";
		} catch (HttpError e) {
			code = e.code;
			res = e.getMessage();
		} catch (IllegalStateException e) {
			code = 409;
			res = e.getMessage();
		} catch (Exception e) {
			code = 400;
			res = e.toString();
		}
		byte[] out = res instanceof byte[] ? (byte[]) res : ((String) res).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Object route(String[] p, Map<String, String> q, byte[] body) throws Exception
	{
		if (p.length == 4 && p[1].equals("taxiclient")) {
			if (!p[2].equals(version))
				throw new HttpError(418, "protocol " + p[2] + " is not served, " + version + " is");
			return api(p[3], body.length == 0 ? NullNode.getInstance() : mapper.readTree(new String(body, "UTF-8")), q);
		}
		if (p.length == 3 && p[1].equals("control"))
			return control(p[2], q);
		if (p.length == 2 && p[1].equals("uploadlog")) {
			uploads.put(q.get("filename"), body);
			return "OK";
		}
		if (p.length == 3 && p[1].equals("info") && row("regions", num(q.get("region"))) != null)
			return page(p[2], num(q.get("region")));
		if (p.length >= 4 && String.join("/", p).matches(".*/\\d+/\\d+/\\d+\\.png")) {
			// placeholder tile, in a checkerboard so that tiles can be told apart
			int x = num(p[p.length - 2]), y = num(p[p.length - 1].replace(".png", ""));
			return png(256, (x + y) % 2 == 0 ? new Color(0xE8E4D8) : new Color(0xD8E4D0));
		}
		throw new HttpError(404, "no such path");
	}

	private Object api(String method, JsonNode r, Map<String, String> q) throws Exception
	{
		// the credentials: nested as "auth", or the request itself (requestpin, registerpin, getclientinfo, getprefsadd)
		JsonNode auth = r.has("auth") ? r.get("auth") : r;
		String phone = auth.path("phone").asText();
		int region = auth.path("configIdx").asInt();
		Order o = orders.get(r.path("refId").asText());
		if (method.matches("doconfirm|doreject|doconfirmautoarrived|docallvoditel|docalldisp")) {
			actions.add(method + " " + r.path("refId").asText());
			if (o == null)
				return new ParamRespSucces(false, "Заказ не найден");
		}
		if (method.equals("getprefs")) {
			ParamRespPrefs res = new ParamRespPrefs();
			res.setConfigList(new ArrayList<Config>());
			for (JsonNode g : rows.get("regions").values()) {
				Config c = mapper.readValue(g, Config.class);
				String url = "http://localhost:" + getPort() + "/info/";
				c.setUrl_abouttaxi(url + "abouttaxi?region=" + c.getIdx());
				c.setUrl_abouttarrifs(url + "tariffs?region=" + c.getIdx());
				c.setAddressBase_md5hash(String.format("%032x", new BigInteger(1, md5(base(c.getIdx())))));
				res.getConfigList().add(c);
			}
			return res;
		}
		if (method.equals("requestpin")) {
			if (!phone.matches("\\d{6,15}"))
				return new ParamRespSucces(false, "Неверный номер телефона");
			String pin = String.format("%04d", random.nextInt(10000));
			pins.put(phone, pin);
			sms.put(phone, "KEYTAXI Код для входа в приложение: " + pin);
			return new ParamRespSucces(true, "Код отправлен в SMS");
		}
		if (method.equals("registerpin")) {
			if (!auth.path("pincode").asText().equals(pins.get(phone)) || row("regions", region) == null)
				return new ParamRespSucces(false, "Неверный код");
			client(phone);
			return new ParamRespSucces(true, "OK");
		}
		if (method.equals("getadb"))
			return row("regions", r.asInt()) == null ? null : new ParamRespAddressData(base(r.asInt()));
		if (method.equals("getestimcost")) {
			EstimCostList res = new EstimCostList();
			Point from = coord(address(r.get("from"), region)), to = coord(address(r.get("to"), region));
			for (JsonNode opt : data.path("options"))
				if (opt.path("region").asInt() == region)
					res.getCostlist().add(estimate(opt, from, to, phone, r.path("withbonus").asBoolean()));
			return res;
		}
		if (method.equals("createorder")) {
			JsonNode from = address(r.get("from"), region), to = address(r.get("to"), region), opt = null;
			for (JsonNode op : data.path("options"))
				if (op.path("region").asInt() == region && op.path("optionid").asInt() == r.path("optionid").asInt())
					opt = op;
			String refId = r.path("refid").getTextValue();
			String err = refId == null || orders.containsKey(refId) ? "Неверный номер заказа"
					: from == null ? "Не указан адрес подачи"
					: r.path("to").path("type").asText().matches("building|place|city") && to == null ? "Неизвестный адрес назначения"
					: opt == null ? "Нет такого тарифа"
					: to == null && opt.path("requiredto").asBoolean() ? "Для этого тарифа нужен адрес назначения" : null;
			if (err != null)
				return new ParamRespSucces(false, err);
			Date now = new Date(), end = r.path("endtime").isTextual() ? mapper.readValue(r.get("endtime"), Date.class) : null;
			o = new Order();
			o.info = new ParamRespOrderInfo(refId, text(r.get("from"), from), coord(from), text(r.get("to"), to), coord(to),
					r.path("comment").getTextValue(), opt.path("optionname").asText(), end != null, now,
					end != null ? end : now, 1, new AutoInfo(), null, null, null);
			o.phone = phone;
			o.region = region;
			o.option = opt;
			o.withbonus = r.path("withbonus").asBoolean();
			orders.put(refId, o);
			lastRefId = refId;
			return new ParamRespSucces(true, "OK");
		}
		if (method.equals("getcurrorderinfo")) {
			if (o != null)
				drive(o);
			return o == null ? null : o.info;
		}
		if (method.equals("doconfirm")) {
			if (o.info.getState() != 2)
				return new ParamRespSucces(false, "Заказ не ждет подтверждения");
			o.info.setState(3);
			return new ParamRespSucces(true, "OK");
		}
		if (method.equals("doreject")) {
			if (isFinal(o.info.getState()))
				return new ParamRespSucces(false, "Заказ уже завершен");
			o.info.setState(7);
			o.info.setCancel_reason("Заказ отменен клиентом");
			return new ParamRespSucces(true, "OK");
		}
		if (method.equals("doconfirmautoarrived"))
			return new ParamRespSucces(o.info.getState() == 4, o.info.getState() == 4 ? "OK" : "Машина еще не на месте");
		if (method.equals("docallvoditel") || method.equals("docalldisp"))
			return new ParamRespSucces(true, method.equals("docalldisp") ? "Диспетчер Вам перезвонит" : "Водитель Вам перезвонит");
		if (method.equals("getorderimage")) {
			o = orders.get(q.get("refid"));
			if (o == null || o.car == 0)
				throw new HttpError(404, "no car for the order");
			return png(96, Color.getHSBColor(o.car * 0.29f, 0.4f, 0.8f));
		}
		if (method.equals("rateauto")) {
			if (o == null)
				return new ParamRespSucces(false, "Заказ не найден");
			ratings.add(r);
			return new ParamRespSucces(true, "Спасибо за оценку");
		}
		if (method.equals("addfeedback")) {
			feedback.add(r);
			return new ParamRespSucces(true, "Спасибо за отзыв");
		}
		if (method.equals("getclientinfo"))
			return client(phone);
		if (method.equals("registerasfriend")) {
			String owner = null;
			for (Map.Entry<String, ParamRespClientInfo> c : clients.entrySet())
				if (c.getValue().getRefInviterCode().equalsIgnoreCase(r.path("promoCode").asText().trim()))
					owner = c.getKey();
			if (!row("regions", region).path("refBonusEnabled").asBoolean())
				return new ParamRespSucces(false, "В регионе нет бонусов за приглашение");
			if (owner == null || owner.equals(phone))
				return new ParamRespSucces(false, owner == null ? "Промокод не найден" : "Это Ваш собственный промокод");
			if (!friends.add(phone))
				return new ParamRespSucces(false, "Промокод уже был указан ранее");
			double bonus = row("regions", region).path("refBonus").asDouble();
			client(phone).setBonusSum(client(phone).getBonusSum() + bonus);
			return new ParamRespSucces(true, "Промокод принят, начислено бонусов: " + (int) bonus);
		}
		if (method.equals("getprefsadd")) {
			ParamRespPrefsAdd res = new ParamRespPrefsAdd();
			for (JsonNode c : data.path("clients"))
				if (c.get("phone").asText().equals(phone))
					res.setRequiredBonusPay(c.path("requiredBonusPay").asBoolean());
			return res;
		}
		throw new HttpError(404, "no method " + method);
	}

	private Object control(String call, Map<String, String> q)
	{
		String refId = q.containsKey("refid") ? q.get("refid") : lastRefId;
		if (call.equals("assign"))
			return assignCar(refId, q.containsKey("car") ? num(q.get("car")) : 0);
		if (call.equals("state"))
			return setState(refId, num(q.get("state")), q.get("reason"));
		if (call.equals("order"))
			return getOrder(refId);
		if (call.equals("sms"))
			return String.valueOf(getLastSms(q.get("phone")));
		if (call.equals("version")) {
			setProtocolVersion(q.get("v"));
			return version;
		}
		if (call.equals("rebuild")) {
			rebuildAddressBase(num(q.get("region")));
			return "OK";
		}
		if (call.equals("uploads")) {
			Map<String, Integer> res = new LinkedHashMap<String, Integer>();
			for (Map.Entry<String, byte[]> u : uploads.entrySet())
				res.put(u.getKey(), u.getValue().length);
			return res;
		}
		if (call.equals("ratings"))
			return ratings;
		if (call.equals("feedback"))
			return feedback;
		if (call.equals("actions"))
			return actions;
		throw new HttpError(404, "no control call " + call);
	}

	// ---------------------------------------------------------------- work

	private JsonNode row(String table, int idx)
	{
		return rows.get(table).get(idx);
	}

	private Order order(String refId)
	{
		Order o = orders.get(refId);
		if (o == null)
			throw new HttpError(404, "no order " + refId);
		return o;
	}

	private static boolean isFinal(int state)
	{
		return state == 6 || state == 7;
	}

	private static int num(String s)
	{
		return Integer.parseInt(s);
	}

	private <T> T bean(JsonNode n, Class<T> c)
	{
		try {
			return mapper.readValue(n, c);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the client of the phone, made with a new inviter code on first use */
	private ParamRespClientInfo client(String phone)
	{
		ParamRespClientInfo c = clients.get(phone);
		if (c == null) {
			c = new ParamRespClientInfo();
			for (int n = clients.size() + 1; c.getRefInviterCode() == null; n++) {
				c.setRefInviterCode(String.format("OZR%03d", n));
				for (ParamRespClientInfo other : clients.values())
					if (other.getRefInviterCode().equals(c.getRefInviterCode()))
						c.setRefInviterCode(null);
			}
			clients.put(phone, c);
		}
		return c;
	}

	/** region of a row of the address base; 0 for the tables common to all regions */
	private int regionOf(String table, JsonNode r)
	{
		if (r == null)
			return -1;
		if (table.equals("city"))
			return r.path("region").asInt();
		if (table.equals("ulica") || table.equals("place"))
			return regionOf("city", row("city", r.path("cityid").asInt()));
		if (table.equals("building"))
			return regionOf("ulica", row("ulica", r.path("idx_street").asInt()));
		if (table.equals("addressdetailbuilding"))
			return regionOf("building", row("building", r.path("buildingid").asInt()));
		if (table.equals("addressdetailplace"))
			return regionOf("place", row("place", r.path("placeid").asInt()));
		return 0;
	}

	/** the row a SerializedAddress names in the region; null for none */
	private JsonNode address(JsonNode a, int region)
	{
		String type = a == null ? "" : a.path("type").asText();
		JsonNode r = type.matches("building|place|city") ? row(type, a.path("idx").asInt()) : null;
		return regionOf(type, r) == region ? r : null;
	}

	private String text(JsonNode a, JsonNode r)
	{
		if (r == null)
			return null;
		String s = r.get("name").asText(), comment = a.path("comment").getTextValue();
		if (a.path("type").asText().equals("building")) {
			JsonNode u = row("ulica", r.path("idx_street").asInt());
			s = row("ulicacat", u.path("ulicacategoryid").asInt()).path("abbrs").asText() + " " + u.get("name").asText() + ", " + s;
		}
		return comment == null || comment.isEmpty() ? s : s + " (" + comment + ")";
	}

	private static Point coord(JsonNode r)
	{
		return r == null ? null : new Point(r.path("latitude").asDouble(), r.path("longitude").asDouble());
	}

	private static double km(Point a, Point b)
	{
		double dLat = Math.toRadians(b.getLat() - a.getLat()), dLon = Math.toRadians(b.getLon() - a.getLon());
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.getLat())) * Math.cos(Math.toRadians(b.getLat())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static int minutes(double km)
	{
		return (int) Math.ceil(km / SPEED_KMH * 60);
	}

	private static double cost(JsonNode opt, double km)
	{
		return opt.get("board").asDouble() + Math.round(km * opt.get("perkm").asDouble());
	}

	/** bonuses accrued for the money paid, when the region has bonuses */
	private double accrued(int region, double money)
	{
		JsonNode g = row("regions", region);
		return g.path("bonusEnabled").asBoolean() ? Math.floor(money * g.path("bonusPercent").asDouble() / 100) : 0;
	}

	private EstimCostInfo estimate(JsonNode opt, Point from, Point to, String phone, boolean withbonus)
	{
		EstimCostInfo e = bean(opt, EstimCostInfo.class);
		if (from != null && to != null) {
			double km = km(from, to);
			e.setDistance(Math.round(km * 100) / 100.0);
			e.setTime(minutes(km));
			e.setCost(cost(opt, km));
			e.setCoords(Arrays.asList(from, to));
		} else if (from != null && !e.getRequiredto())
			e.setCost(opt.get("board").asDouble());	// without a destination: the boarding fare
		int region = opt.get("region").asInt();
		if (row("regions", region).path("bonusEnabled").asBoolean() && e.getCost() > 0) {
			double pay = Math.min(client(phone).getBonusSum(), e.getCost());
			BonusInfo b = new BonusInfo();
			b.setBonusPayEnabled(pay > 0);
			b.setBonusPayInfo("Можно оплатить бонусами: " + (int) pay + " Р");
			b.setBonusAccInfo("Будет начислено бонусов: " + (int) accrued(region, e.getCost() - (withbonus ? pay : 0)));
			e.setBonusInfo(b);
		}
		return e;
	}

	private List<Integer> freeCars(int region)
	{
		List<Integer> res = new ArrayList<Integer>();
		for (JsonNode c : rows.get("cars").values())
			if (c.path("region").asInt() == region)
				res.add(c.get("idx").asInt());
		for (Order o : orders.values())
			if (!isFinal(o.info.getState()))
				res.remove((Integer) o.car);
		return res;
	}

	/** a poll of the order: the free cars while searching, the car one step on while it drives */
	private void drive(Order o)
	{
		ParamRespOrderInfo i = o.info;
		AutoInfo a = i.getAutoinfo();
		if (i.getState() == 1) {
			i.setAutoOnMap(new ArrayList<AutoOnMap>());
			for (int c : freeCars(o.region)) {
				AutoOnMap m = new AutoOnMap();
				m.setCoord(carPos.get(c));
				i.getAutoOnMap().add(m);
			}
		} else if (i.getState() == 3 || i.getState() == 8) {
			a.setCoord(step(a.getCoord(), i.getFromCoord()));
			a.setWaiting(minutes(km(a.getCoord(), i.getFromCoord())));
		} else if (i.getState() == 5 && i.getToCoord() != null) {
			a.setCoord(step(a.getCoord(), i.getToCoord()));
			o.track.add(a.getCoord());
		}
		if (o.car != 0)
			carPos.put(o.car, a.getCoord());
	}

	private static Point step(Point a, Point b)
	{
		double f = Math.min(1, STEP_KM / Math.max(km(a, b), 1e-9));
		return new Point(a.getLat() + (b.getLat() - a.getLat()) * f, a.getLon() + (b.getLon() - a.getLon()) * f);
	}

	/** the receipt of a finished trip: along its track to the destination; bonuses paid and accrued */
	private TripInfo receipt(Order o)
	{
		if (o.track.isEmpty())
			o.track.add(o.info.getFromCoord());
		if (o.info.getToCoord() != null)
			o.track.add(o.info.getToCoord());
		double km = 0;
		for (int k = 1; k < o.track.size(); k++)
			km += km(o.track.get(k - 1), o.track.get(k));
		ParamRespClientInfo c = client(o.phone);
		TripInfo t = new TripInfo();
		t.setDistance(Math.round(km * 100) / 100.0);
		t.setTime(minutes(km));
		t.setCost(cost(o.option, km));
		boolean bonusEnabled = row("regions", o.region).path("bonusEnabled").asBoolean();
		t.setBonusPaySum(o.withbonus && bonusEnabled ? Math.min(c.getBonusSum(), t.getCost()) : 0);
		t.setCostWithoutBonus(t.getCost() - t.getBonusPaySum());
		t.setBonusAccSum(accrued(o.region, t.getCostWithoutBonus()));
		c.setBonusSum(c.getBonusSum() - t.getBonusPaySum() + t.getBonusAccSum());
		t.setBalanceBonus(c.getBonusSum());
		t.setCoords(new ArrayList<Point>(o.track));
		o.info.getAutoinfo().setCoord(o.track.get(o.track.size() - 1));
		carPos.put(o.car, o.info.getAutoinfo().getCoord());
		return t;
	}

	/** the region's address base: the tables of the region as protobuf lists in a ZIP, encrypted; built once */
	private byte[] base(int region) throws Exception
	{
		if (bases.containsKey(region))
			return bases.get(region);
		Message.Builder[] lists = {CityProto.CityPBList.newBuilder(), UlicaCatProto.UlicaCatPBList.newBuilder(),
				UlicaProto.UlicaPBList.newBuilder(), PlacesCatProto.PlacesCatPBList.newBuilder(),
				PlaceProto.PlacePBList.newBuilder(), BuildingProto.BuildingPBList.newBuilder(),
				AddressDetailProto.AddressDetailPBList.newBuilder(),
				AddressDetailBuildingProto.AddressDetailBuildingPBList.newBuilder(),
				AddressDetailPlaceProto.AddressDetailPlacePBList.newBuilder()};
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		for (int i = 0; i < ADB_TABLES.length; i++) {
			FieldDescriptor list = lists[i].getDescriptorForType().getFields().get(0);
			for (JsonNode r : rows.get(ADB_TABLES[i]).values()) {
				if (regionOf(ADB_TABLES[i], r) != 0 && regionOf(ADB_TABLES[i], r) != region)
					continue;
				// the row's values go to the message's fields of the same names
				Message.Builder b = lists[i].newBuilderForField(list);
				for (FieldDescriptor f : b.getDescriptorForType().getFields()) {
					JsonNode v = r.get(f.getName());
					if (v != null)
						b.setField(f, f.getJavaType() == FieldDescriptor.JavaType.INT ? (Object) v.asInt()
								: f.getJavaType() == FieldDescriptor.JavaType.DOUBLE ? (Object) v.asDouble()
								: f.getJavaType() == FieldDescriptor.JavaType.BOOLEAN ? (Object) v.asBoolean() : v.asText());
				}
				lists[i].addRepeatedField(list, b.build());
			}
			z.putNextEntry(new ZipEntry(ADB_TABLES[i] + ".dat"));
			lists[i].build().writeTo(z);
			z.closeEntry();
		}
		z.close();
		// AES/CBC/PKCS5Padding, the IV first, the key the MD5 of the key string, as the app decrypts
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(ADB_KEY.getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(iv);
		out.write(cipher.doFinal(zip.toByteArray()));
		bases.put(region, out.toByteArray());
		return out.toByteArray();
	}

	private static byte[] md5(byte[] data) throws Exception
	{
		return MessageDigest.getInstance("MD5").digest(data);
	}

	/** the region's page: about the taxi, or its tariffs from the options */
	private String page(String name, int region)
	{
		JsonNode g = row("regions", region);
		StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>"
				+ g.get("name").asText() + "</h2>");
		if (name.equals("abouttaxi"))
			s.append("<p>" + g.path("about").asText() + "</p><p>Телефон: " + g.path("taxiphone").asText() + "</p>");
		else {
			s.append("<table><tr><th>Тариф</th><th>Посадка, Р</th><th>За км, Р</th></tr>");
			for (JsonNode opt : data.path("options"))
				if (opt.path("region").asInt() == region)
					s.append("<tr><td>" + opt.get("optionname").asText() + " (" + opt.get("tariffname").asText() + ")</td><td>"
							+ opt.get("board").asInt() + "</td><td>" + opt.get("perkm").asInt() + "</td></tr>");
			s.append("</table>");
		}
		return s.append("</body></html>").toString();
	}

	/** a solid square PNG */
	private static byte[] png(int size, Color colour) throws IOException
	{
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
