/*
 * Loads an encrypted, zipped address base of protobuf lists into a separate load database and then
 * moves that file over the working database; it also answers address queries against the working
 * database through singleton DB helpers. parseAndSaveAddressBase decrypts and unzips into memory,
 * then writes cities, street categories, streets, place categories, buildings, places and the
 * three detail tables in that order, each in its own transaction. Four in-memory index maps,
 * filled during the load, let street and place rows carry the names of their city, category and
 * street. checkForTerminate is polled after every record so an app exit aborts the load. The query
 * side builds text suggestions, house-number suggestions, nearest addresses within a growing
 * radius, and detail lists for buildings and places.
 */
package lime.taxi.key.lib.ngui.address;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.addressbase.AddressDetail;
import lime.taxi.key.lib.dao.addressbase.AddressDetailBuilding;
import lime.taxi.key.lib.dao.addressbase.AddressDetailPlace;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.addressbase.Place;
import lime.taxi.key.lib.dao.addressbase.PlacesCat;
import lime.taxi.key.lib.dao.addressbase.Ulica;
import lime.taxi.key.lib.dao.addressbase.UlicaCat;
import lime.taxi.key.lib.dao.addressbase.protobuf.AddressDetailBuildingProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.AddressDetailPlaceProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.AddressDetailProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.BuildingProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.CityProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.PlaceProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.PlacesCatProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.UlicaCatProto;
import lime.taxi.key.lib.dao.addressbase.protobuf.UlicaProto;
import lime.taxi.key.lib.dao.dbhelpers.AddressBuildingDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.AddressCityDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.AddressDetailBuildingDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.AddressDetailPlaceDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.AddressPlaceDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.AddressPlacesCatDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.AddressUlicaDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressWorkDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressBuildingDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressCityDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressDetailBuildingDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressDetailDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressDetailPlaceDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressPlaceDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressPlacesCatDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressUlicaCatDBHelperLoad;
import lime.taxi.key.lib.dao.dbhelpers.load.AddressUlicaDBHelperLoad;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest;
import lime.taxi.key.lib.ngui.address.suggest.HouseNumberSuggest;
import lime.taxi.key.lib.ngui.address.suggest.PlaceSuggest;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.service.appstates.AppStateManager;
import lime.taxi.key.lib.utils.CryptoUtils;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.utils.Tuple;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;

public class AddressEngine {
	/**
	 * Filled only by parseAndSaveAddressBase from the city list; streets and places later resolve
	 * their city name through it.
	 */
	private AddressList<City> cityList = new AddressList<City>(City.class);
	private AddressList<PlacesCat> placesCatList = new AddressList<PlacesCat>(PlacesCat.class);
	private AddressList<UlicaCat> ulicaCatList = new AddressList<UlicaCat>(UlicaCat.class);
	
	private AddressList<Ulica> ulicaList = new AddressList<Ulica>(Ulica.class);
	private LimeLogger logger = LimeLogger.getLog();
	
	/**
	 * Index of records keyed by their idx field; putting a duplicate idx replaces the earlier
	 * record.
	 */
	public class AddressList<T> {
		private Map<Integer, T> list = new HashMap<>();
		private Class<T> clazzOfT;
		
		public AddressList(Class<T> clazz) {
			// Every construction installs the logger as the JVM-wide default handler for uncaught
			// exceptions, so creating an AddressEngine sets it four times, always to the same
			// logger.
			Thread.setDefaultUncaughtExceptionHandler(LimeLogger.getLog());
			clazzOfT = clazz;
		}
				
		/**
		 * Plain map lookup: returns null when no record has this idx, which is why every caller
		 * checks the result for null before reading a name.
		 */
		public T findByIdx(int idx) throws IllegalAccessException, InstantiationException {
			return list.get(idx);
		}
		
		/**
		 * Returns the live map, not a copy; the loader clears and refills it through this
		 * reference.
		 */
		public Map<Integer, T> getMap() {
			return list;
		}
		
	
	}
	
	
	
	
	
	/**
	 * Reads the whole local file at path into memory in 16 KB chunks; on any Throwable it logs the
	 * path and message and returns null instead of throwing.
	 */
	private byte[] getRemoteImage(String path) {
		
		FileInputStream fin = null;
		BufferedInputStream bin = null;
        ByteArrayOutputStream buffer = null;
        try {
            int n = 0;
            byte[] output = new byte[16384];
            fin = new FileInputStream(path);
        	bin = new BufferedInputStream(fin);
            buffer = new ByteArrayOutputStream();
            while ((n = bin.read(output, 0, output.length)) != -1) {
                buffer.write(output, 0, n);
            }
            buffer.flush();
            //close streams
            bin.close();
            fin.close();
			return buffer.toByteArray();
        } catch (Throwable e) {
        	logger.Log(false, "getImage: " + path+" "+e.getMessage());
            return null;
        }
	
	}
	
	/**
	 * Throws only when the app state is EXIT and background loading is off; the exception reaches
	 * the catch in parseAndSaveAddressBase, so the open table transaction ends without being
	 * marked successful and the working database file is not replaced.
	 */
	private void checkForTerminate() throws Exception {
		AppStateManager appState = Session.getInstance().getAppState();
		if((appState.getCurrentState()==appState.EXIT)&&
				(!Session.getInstance().getBackgroundADBLoading())) {
			throw new Exception("Программа была закрыта во время загрузки адресной базы");
		}
	}
	
	/**
	 * Returns true only after all nine tables are written and the file swap has run; any
	 * exception, including a user exit, is logged and yields false. The table order matters:
	 * streets look up cities and street categories, and places look up place categories, streets
	 * and cities in the maps filled earlier in the same call.
	 */
	public boolean parseAndSaveAddressBase(byte[] encData) {
		logger.verbose("loading adress base...");
		try {
			
			// The archive is decrypted with a fixed key through CryptoUtils; the result is read as
			// a zip archive.
			byte[] decrypted = CryptoUtils.decrypt(encData, "ADDRESS_BASE_KEY_PLACEHOLDER");
			
			ByteArrayInputStream bis = new ByteArrayInputStream(decrypted);
			InputStream inStreamCity = null;
			InputStream inStreamUlicaCat = null;
			InputStream inStreamUlica = null;
			InputStream inStreamPlace = null;
			InputStream inStreamPlacesCat = null;
			InputStream inStreamBuilding = null;
			InputStream inStreamAddressDetail = null;
			InputStream inStreamAddressDetailBuilding = null;
			InputStream inStreamAddressDetailPlace = null;
			ZipInputStream zis = new ZipInputStream(bis);

			
			ZipEntry ze;
			byte[] buff = new byte[1024];
			
			// Each entry is read fully into memory, then matched by exact file name; entries with
			// other names are read and dropped, and a repeated name keeps the later entry's bytes.
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
		        int l; 
		        while ((l = zis.read(buff)) > 0) {
		            bos.write(buff, 0, l);
		        }
		        
				if (ze.getName().equals("city.dat")) {
					inStreamCity = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("ulicacat.dat")) {
					inStreamUlicaCat = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("ulica.dat")) {
					inStreamUlica = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("placescat.dat")) {
					inStreamPlacesCat = new ByteArrayInputStream(bos.toByteArray());
				}

				if (ze.getName().equals("place.dat")) {
					inStreamPlace = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("building.dat")) {
					inStreamBuilding = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("addressdetail.dat")) {
					inStreamAddressDetail = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("addressdetailbuilding.dat")) {
					inStreamAddressDetailBuilding = new ByteArrayInputStream(bos.toByteArray());
				}
				if (ze.getName().equals("addressdetailplace.dat")) {
					inStreamAddressDetailPlace = new ByteArrayInputStream(bos.toByteArray());
				}
		        bos.flush();
		        bos.close();
		        // Polled once per archive entry, so exit is noticed even before any database work
		        // begins.
		        checkForTerminate();
		    }
			 
			zis.close();
			bis.close();
			
			LimeTaxiAddressLoadDBHelper dbHelper = LimeTaxiAddressLoadDBHelper.getInstance();

			dbHelper.cleanAll();
			
			logger.verbose("instream=city");
			CityProto.CityPBList cl = CityProto.CityPBList.parseFrom(inStreamCity);
			// The map is cleared before the inserts and filled record by record alongside them.
			cityList.getMap().clear();
			AddressCityDBHelperLoad cityLoad = AddressCityDBHelperLoad.getInstance();
			// One transaction per table; setTransactionSuccessful runs only after the whole loop,
			// so an exception or terminate inside the loop leaves that table's inserts uncommitted
			// when endTransaction runs in finally.
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(CityProto.CityPB c : cl.getCityList()) {
					City ct = new City(c.getIdx(),c.getName(),c.getDefaultcity(),c.getLatitude(),c.getLongitude());
					cityList.getMap().put(c.getIdx(),ct);
					cityLoad.addCity(ct);
					
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+cl.getCityList().size());
			
			logger.verbose("instream=ulicacat");
			UlicaCatProto.UlicaCatPBList ucc = UlicaCatProto.UlicaCatPBList.parseFrom(inStreamUlicaCat);
			ulicaCatList.getMap().clear();
			AddressUlicaCatDBHelperLoad ulicaCatLoad = AddressUlicaCatDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(UlicaCatProto.UlicaCatPB p : ucc.getUlicacatList()) {
					UlicaCat pcc = new UlicaCat(p.getIdx(),p.getName(),p.getAbbrs());
					ulicaCatList.getMap().put(p.getIdx(),pcc);
					ulicaCatLoad.addUlicaCat(pcc);
					
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+ucc.getUlicacatList().size());
			
			logger.verbose("instream=ulica");
			UlicaProto.UlicaPBList ul = UlicaProto.UlicaPBList.parseFrom(inStreamUlica);
			ulicaList.getMap().clear();
			AddressUlicaDBHelperLoad ulicaLoad = AddressUlicaDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(UlicaProto.UlicaPB u : ul.getUlicaList()) {
					Ulica uc = new Ulica(u.getIdx(),u.getName(),u.getComment(),u.getUlicacategoryid(),u.getCityid(),u.getDisplaypriority());
					ulicaList.getMap().put(u.getIdx(),uc);
					UlicaCat obj;
					String ulicaCatAbbrs = "";
					// A category id of 0 means none, so the lookup is skipped and the abbreviation
					// stays empty; an id with no matching category also leaves it empty because
					// findByIdx returns null.
					if(uc.getUlicacategoryid()!=0) {
						obj = ulicaCatList.findByIdx(uc.getUlicacategoryid());	
						if(obj!=null) ulicaCatAbbrs = obj.getAbbrs();
					}
					City objct;
					String cityName = "";
					if(uc.getCityid()!=0) {
						objct = cityList.findByIdx(uc.getCityid());
						if(objct!=null) cityName = objct.getName();
					}
					
					// The street is stored together with its category abbreviations and city name,
					// so the street table carries these as plain text alongside the ids.
					ulicaLoad.addUlica(uc, ulicaCatAbbrs, cityName);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+ul.getUlicaList().size());
			
			logger.verbose("instream=placescat");
			PlacesCatProto.PlacesCatPBList pc = PlacesCatProto.PlacesCatPBList.parseFrom(inStreamPlacesCat);
			placesCatList.getMap().clear();
			AddressPlacesCatDBHelperLoad placesCatLoad = AddressPlacesCatDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(PlacesCatProto.PlacesCatPB p : pc.getPlacescatList()) {
					PlacesCat pcc = new PlacesCat(p.getIdx(),p.getName(),p.getAbbrs(),p.getIconfilename());
					placesCatList.getMap().put(p.getIdx(),pcc);
					placesCatLoad.addPlacesCat(pcc);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+pc.getPlacescatList().size());
			
			logger.verbose("instream=building");
			// Buildings are not cached in memory; they are only inserted.
			BuildingProto.BuildingPBList bl = BuildingProto.BuildingPBList.parseFrom(inStreamBuilding);
			logger.verbose("parsed");
			AddressBuildingDBHelperLoad buildingLoad = AddressBuildingDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(BuildingProto.BuildingPB b : bl.getBuildingList()) {
					Building bld = new Building(b.getIdx(),b.getName(),b.getIdxStreet(),b.getLatitude(),b.getLongitude());
					buildingLoad.addBuilding(bld);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+bl.getBuildingList().size());
			
			logger.verbose("instream=place");
			PlaceProto.PlacePBList pl = PlaceProto.PlacePBList.parseFrom(inStreamPlace);
			AddressPlaceDBHelperLoad placeLoad = AddressPlaceDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(PlaceProto.PlacePB p : pl.getPlaceList()) {
					Place plc = new Place(p.getIdx(),p.getName(),p.getPublicplacecategoryid(),p.getBuildingid(),p.getComment(),p.getLatitude(),p.getLongitude(),p.getUlicaid(),p.getCityid(),p.getNamesyn(),p.getDisplaypriority());

					PlacesCat obj;
					String placesCatName = "";
					// The category's abbreviations string (getAbbrs), not its name, is what is
					// passed as the category text for the place.
					if(plc.getPublicplacecategoryid()!=0) {
						obj = placesCatList.findByIdx(plc.getPublicplacecategoryid());	
						if(obj!=null)placesCatName = obj.getAbbrs();
					}
					Ulica objt;
					String ulicaName = "";
					// Street names resolve only for streets loaded earlier in this same call,
					// since ulicaList was cleared and refilled above.
					if(plc.getUlicaid()!=0) {
						objt = ulicaList.findByIdx(plc.getUlicaid());	
						if(objt!=null)ulicaName = objt.getName();
					}
					
					City objct;
					String cityName = "";
					if(plc.getCityid()!=0) {
						objct = cityList.findByIdx(plc.getCityid());	
						if(objct!=null)cityName = objct.getName();
					}				
					
					placeLoad.addPlace(plc, placesCatName, cityName, ulicaName);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+pl.getPlaceList().size());

			logger.verbose("instream=addressdetail");
			AddressDetailProto.AddressDetailPBList ad = AddressDetailProto.AddressDetailPBList.parseFrom(inStreamAddressDetail);
			AddressDetailDBHelperLoad addressDetailLoad = AddressDetailDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(AddressDetailProto.AddressDetailPB u : ad.getAddressdetailList()) {
					AddressDetail a = new AddressDetail(u.getIdx(),u.getName());
					addressDetailLoad.addAddressDetail(a);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+ad.getAddressdetailList().size());

			logger.verbose("instream=addressdetailbuilding");
			AddressDetailBuildingProto.AddressDetailBuildingPBList adb = AddressDetailBuildingProto.AddressDetailBuildingPBList.parseFrom(inStreamAddressDetailBuilding);
			AddressDetailBuildingDBHelperLoad addressDetailBuildingLoad = AddressDetailBuildingDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(AddressDetailBuildingProto.AddressDetailBuildingPB u : adb.getAddressdetailbuildingList()) {
					// Link rows get an empty name; only their idx, detail id, building id and
					// numord are kept.
					AddressDetailBuilding a = new AddressDetailBuilding(u.getIdx(),"",u.getAddressdetailid(),u.getBuildingid(),u.getNumord());
					addressDetailBuildingLoad.addAddressDetailBuilding(a);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+adb.getAddressdetailbuildingList().size());

			logger.verbose("instream=addressdetailplace");
			AddressDetailPlaceProto.AddressDetailPlacePBList adp = AddressDetailPlaceProto.AddressDetailPlacePBList.parseFrom(inStreamAddressDetailPlace);
			AddressDetailPlaceDBHelperLoad addressDetailPlaceLoad = AddressDetailPlaceDBHelperLoad.getInstance();
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for(AddressDetailPlaceProto.AddressDetailPlacePB u : adp.getAddressdetailplaceList()) {
					AddressDetailPlace a = new AddressDetailPlace(u.getIdx(),"",u.getAddressdetailid(),u.getPlaceid(),u.getNumord());
					addressDetailPlaceLoad.addAddressDetailPlace(a);
					checkForTerminate();
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
			logger.verbose("loaded records="+adp.getAddressdetailplaceList().size());

			
			logger.verbose("end loading adress base");
			// Both the load and the work helpers are closed before the file operations, so neither
			// holds an open connection on the files being moved.
			dbHelper.close();
			
			LimeTaxiAddressWorkDBHelper.getInstance().close();
			
			File fileLoad = ClientApplication.getInstance().getDatabasePath(Settings.ADDRESS_DB_NAME_LOAD);
			File fileWork = ClientApplication.getInstance().getDatabasePath(Settings.ADDRESS_DB_NAME);
			
			logger.verbose("begin moving dbfile adress base");
			
			// The working file is deleted and the load file renamed onto its path; after a
			// successful rename nothing remains at the load path, so the following delete removes
			// the load file only when the rename did not happen.
			fileWork.delete();
			fileLoad.renameTo(fileWork);
			fileLoad.delete();
			logger.verbose("end moving dbfile adress base"); 

			// Cleared only after the swap; an earlier failure returns false before reaching it.
			dbHelper.setVersionChanged(false);
			
			logger.verbose("loading adress base...");

			return true;
		} catch(Exception e1) {
			logger.LogExeption(false, "error loading addressbase to sqlite", e1);
		}

		return false;
	}
	

	/**
	 * Byte-for-byte copy in 1 KB chunks; FileOutputStream creates dst or truncates an existing
	 * file.
	 */
	public void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	/**
	 * Scores each token of the input, queries cities, streets and places with the weighted tokens,
	 * then orders all hits by score, highest first. A null or empty input is treated as an empty
	 * string.
	 */
	public List<IAddressListItem> addressSuggest(int searchcityid, String _adrIn) {
		logger.verbose("start addressSuggest for:" + _adrIn);
		String adrIn = _adrIn;
		if ((adrIn == null) || (adrIn.equals("")))
			adrIn = "";
		List<Tuple<Integer, ? extends IAddressListItem>> res = new ArrayList<Tuple<Integer, ? extends IAddressListItem>>();

		// Uppercases and turns spaces, dots, commas, CR and LF into spaces, then collapses double
		// spaces in one pass. Example: "Lenina, 5" becomes "LENINA  5", then "LENINA 5", and
		// splits into ["LENINA", "5"]. A leading separator still yields an empty first token,
		// because split keeps leading empty strings.
		String[] fltr = adrIn.toUpperCase().replaceAll("[ .,\r\n]", " ").replaceAll("  ", " ").split(" ");
		if (fltr.length == 0)
			return new ArrayList<IAddressListItem>();

		logger.verbose("filter.length: " + fltr.length);
		try {

			List<FindRec> findList = new ArrayList<FindRec>();
					
			List<FindRec> fr = new ArrayList<FindRec>();

			// Each token gets weight 50, or 10 when the token alone matches a place category;
			// these weights travel to the helpers in the FindRec list.
			for (int i = 0; i < fltr.length; i++) {
				int koef = 50;
				// The single-token list is reused, so it is cleared to query exactly one token per
				// iteration.
				fr.clear();
				fr.add(new FindRec(fltr[i], 0));
				List<PlacesCat> resPlaceCat = AddressPlacesCatDBHelper
						.getInstance().getPlacesCats(fr);
				
				if(resPlaceCat.size()>0) {
					koef = 10;					
				}
				findList.add(new FindRec(fltr[i], koef));
			}

			//find by city
			res.addAll(AddressCityDBHelper.getInstance().getCities(findList,false));
			//find by ulica
			res.addAll(AddressUlicaDBHelper.getInstance().getUlicas(searchcityid,findList));
			//find by place
			//first try to find placescat
			int placescatIdx = 0;
			List<PlacesCat> resPlaceCat = AddressPlacesCatDBHelper
					.getInstance().getPlacesCats(findList);
			if(resPlaceCat.size()>0) {
				placescatIdx = resPlaceCat.get(0).getIdx();
			}
			
			res.addAll(AddressPlaceDBHelper.getInstance().getPlaces(searchcityid,findList));
			
			logger.verbose("found :" +res.size());
			// Sorts by the integer score in descending order; Collections.sort is stable, so hits
			// with equal scores keep their insertion order of cities, then streets, then places.
			Collections.sort(res,
					new Comparator<Tuple<Integer, ? extends IAddressListItem>>() {
						@Override
						public int compare(
								Tuple<Integer, ? extends IAddressListItem> arg0,
								Tuple<Integer, ? extends IAddressListItem> arg1) {
							if (arg1.getX().intValue() > arg0.getX().intValue())
								return 1;
							else if (arg1.getX().intValue() < arg0.getX()
									.intValue())
								return -1;
							return 0;
						}
					});
			
			List<IAddressListItem> list = new ArrayList<IAddressListItem>();
			for (Tuple<Integer, ? extends IAddressListItem> sp:res) {
				list.add(sp.getY());
				// The check runs after the add, so the result holds at most 1001 items.
				if(list.size()>1000) break; //limit output list
			}
			return list;
		} catch (Exception e) {
			// Any exception from the helpers yields an empty list instead of propagating.
			logger.LogExeption(false, "error in addresssuggest", e);
			return new ArrayList<IAddressListItem>();
		}
	}

	/**
	 * Fetches buildings matching the raw house text on the given street, then orders them by the
	 * first run of digits in the name, numerically. Example: "9" comes before "10", where plain
	 * string order would put "10" first; "12" and "12A" share number 12, so their names are
	 * compared and "12" comes first. When either name has no digits, or its number is 0, plain
	 * string order is used.
	 */
	public List<HouseNumberSuggest> houseSuggest(int gpsUlicaIdx,String houseIn) {
		List<FindRec> fr = new ArrayList<FindRec>();
		fr.add(new FindRec(houseIn, 0));
		List<HouseNumberSuggest> res = 
		AddressBuildingDBHelper.getInstance().getBuildings(fr, gpsUlicaIdx);
		logger.verbose("found :" +res.size());
		
		try {
			// Compiled once outside the comparator, so it is not rebuilt on each comparison.
			final Pattern pat = Pattern.compile("(\\d+)");
			Collections.sort(res,
					new Comparator<HouseNumberSuggest>() {
						@Override
						public int compare(
								HouseNumberSuggest arg0,
								HouseNumberSuggest arg1) {
							int c=0;
							
							try {							
								String h0 = arg0.getBuildingRef().getName();
								String h1 = arg1.getBuildingRef().getName();
								int hn0 = 0, hn1 =0;
								
								Matcher matcher0 = pat.matcher(h0);
								if(matcher0.find()) {
									hn0 = Integer.parseInt(matcher0.group().trim());
								} 
								Matcher matcher1 = pat.matcher(h1);
								if(matcher1.find()) {
									hn1 = Integer.parseInt(matcher1.group().trim());
								} 
								// Names are compared only on a tie of equal nonzero numbers;
								// otherwise the smaller number sorts first.
								if(hn0!=0&&hn1!=0) {
									if(hn0==hn1)
										c = arg0.getBuildingRef().getName().compareTo(arg1.getBuildingRef().getName()) ;
									else c =  hn0>hn1?1:-1;
								} else c = arg0.getBuildingRef().getName().compareTo(arg1.getBuildingRef().getName()) ;
							} catch (Exception e) {
								// A failed comparison, such as a digit run too long for
								// Integer.parseInt, is logged and counted as equal (0).
								logger.LogExeption(true,"house suggest compare ",e);
								logger.Log(true,"arg0="+arg0);
								logger.Log(true,"arg1="+arg1);
							}
							return c;
						}
					});
		} catch(Exception e) {
			// If sorting throws, the list is returned in the order the helper produced.
			logger.LogExeption(true,"house suggest",e);
		}
		
		return res;
	}
	
	public static void main(String[] args) throws Exception {
	}
	
	

	
	

	/**
	 * Pairs an address with its distance from the search point; getClosestAddress orders and
	 * deduplicates these in a TreeSet by its own comparator, not by equals or hashCode.
	 */
	public class AdrressWithDistance {
		public double distance;
		public Address adrress;

		public AdrressWithDistance(Address adrress, double distance) {
			this.adrress = adrress;
			this.distance = distance;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public boolean equals(Object obj) {
			if(obj instanceof AdrressWithDistance) {
				// Two entries are equal when their serialized type strings and idx values match;
				// distance is ignored.
				SerializedAddress curObjAdr = ((AdrressWithDistance)obj).adrress.getSerializedAddress();
				return adrress.getSerializedAddress().getType().equals(curObjAdr.getType()) &&
				(adrress.getSerializedAddress().getIdx()==curObjAdr.getIdx());
			} 
			return false;
		}
	}
		
	/**
	 * Searches places, buildings and cities within a radius that grows until more than
	 * limitMinCount distinct addresses are found or radiusSearch is reached. Returns them nearest
	 * first, cut to limitMinCount entries unless it is 0.
	 */
	public List<Address> getClosestAddress(double latitude, double longitude,
			double radiusSearch,
			int limitMinCount) {
		List<Address> res = new ArrayList<Address>();
		// The TreeSet deduplicates by this comparator, not by equals: an address found again by a
		// wider pass (same distance, type and idx) is kept once. Iteration runs from nearest to
		// farthest, with buildings before other kinds at equal distance, then by type and idx.
		Set<AdrressWithDistance> l = new TreeSet<AdrressWithDistance>(
				new Comparator<AdrressWithDistance>() {

					@Override
					public int compare(AdrressWithDistance arg0,
							AdrressWithDistance arg1) {
						if (arg0.distance > arg1.distance)
							return 1;
						else if (arg0.distance < arg1.distance)
							return -1;
						// at equal distance buildings go first
						if((arg0.adrress instanceof BuildingAddress) && (!(arg1.adrress instanceof BuildingAddress)))
							return -1;
						else if((!(arg0.adrress instanceof BuildingAddress)) && (arg1.adrress instanceof BuildingAddress))
							return 1;
						// Type string and then idx break the remaining ties, so two different
						// addresses at the same distance and kind are both kept.
						SerializedAddress s0 = arg0.adrress.getSerializedAddress(), s1 = arg1.adrress.getSerializedAddress();
						int c = s0.getType().compareTo(s1.getType());
						return c != 0 ? c : Integer.compare(s0.getIdx(), s1.getIdx());
					}
				});
		try {
			// The first pass uses the smaller of CLOSEST_RANGE_SEARCH_KM and radiusSearch.
			double calcRange = Math.min(Settings.CLOSEST_RANGE_SEARCH_KM,
					radiusSearch);
			
			double[] findDeltaArray = new double[5];
						
			// For a radius R above CLOSEST_RANGE_SEARCH_KM (S), the passes use S, then S plus
			// CLOSEST_RANGE_KM, then four more steps of R/4 each, clamped to R. With
			// CLOSEST_RANGE_KM not negative the radius reaches R by the sixth pass, so the index
			// never goes past 4. When R is at most S the array stays zero, but the first pass
			// already equals R and the loop breaks.
			if(radiusSearch > Settings.CLOSEST_RANGE_SEARCH_KM) {
				findDeltaArray[0] = Settings.CLOSEST_RANGE_KM;
				for(int i=1; i<=4;i++) {
					findDeltaArray[i] = radiusSearch / 4.0;
				}
			}
			
			int findCycleCount = 0;

			// Runs while the set holds at most limitMinCount entries, so stopping before the full
			// radius needs limitMinCount + 1 entries; with limitMinCount 0, one nonempty pass is
			// enough.
			while (l.size() <= limitMinCount) {
				logger.verbose("try search in radius="+calcRange);
				
				// find closest PLACE
				AddressPlaceDBHelper placeDB = AddressPlaceDBHelper
						.getInstance();
				List<Place> places = placeDB.getClosestPlace(latitude,
						longitude, calcRange);
				for (Place p : places) {
					// Each candidate's distance is recomputed and checked against the current
					// radius, so only items within calcRange enter the set.
					double range = Math.abs(BaseAddress.getRange(
							p.getLatitude(), p.getLongitude(), latitude,
							longitude));
					if (range >= 0.0 && range <= calcRange) {
						Address r = new PlaceAddress(p);
						AdrressWithDistance awd = new AdrressWithDistance(r,range);
						l.add(awd);
					}
				}
				// find closest BUILDING
				AddressBuildingDBHelper buildingDB = AddressBuildingDBHelper
						.getInstance();
				List<Building> buildings = buildingDB.getClosestBuildings(
						latitude, longitude, calcRange);
				for (Building p : buildings) {
					double range = Math.abs(BaseAddress.getRange(
							p.getLatitude(), p.getLongitude(), latitude,
							longitude));
					if (range >= 0.0 && range <= calcRange) {
						Address r = new BuildingAddress(p);
						AdrressWithDistance awd = new AdrressWithDistance(r,range);
						l.add(awd);
					}
				}				

				// find closest CITY
				AddressCityDBHelper cityDB = AddressCityDBHelper.getInstance();
				List<City> cities = cityDB.getClosestCity(latitude, longitude, calcRange);
				for (City c : cities) {
					double range = Math.abs(BaseAddress.getRange(
							c.getLatitude(), c.getLongitude(), latitude,
							longitude));
					if (range >= 0.0 && range <= calcRange) {
						Address r = new CityOnlyAddress(c);
						AdrressWithDistance awd = new AdrressWithDistance(r,range);
						l.add(awd);
					}
				}		
				// Exact comparison holds because calcRange is produced by Math.min with
				// radiusSearch, giving that exact value once the limit is reached.
				if(calcRange == radiusSearch) {
					break;
				}
				calcRange = Math.min(findDeltaArray[findCycleCount] + calcRange, radiusSearch);
				findCycleCount++;
			}
			// The set iterates nearest first; it can hold more entries than limitMinCount after
			// the last pass, so only the first limitMinCount are copied unless the limit is 0.
			for (AdrressWithDistance awd : l) {
				if(limitMinCount==0||(res.size()<limitMinCount))
					res.add(awd.adrress);
			}
		} catch(Exception e) {
			// res is filled only after the loop, so an exception during the search returns an
			// empty list.
			logger.LogExeption(true,"error get closest location ",e);
		}
		logger.verbose("result search size="+res.size());
		return res;		

	}

	/**
	 * Detail rows are looked up by the place's base address idx.
	 */
	public List<CommentSuggest> getDetailListForPlace(PlaceAddress from) {
		logger.verbose("start checkdetail list for idx="+from.getBaseAddress().getIdx());
		List<CommentSuggest> list = new ArrayList<CommentSuggest>();
		list.addAll(AddressDetailPlaceDBHelper.getInstance().getAddressDetailPlaces(from.getBaseAddress().getIdx()));

		logger.verbose("size of detail list="+list.size());
		return list;
	}
	
	/**
	 * Detail rows are looked up by the building's base address idx.
	 */
	public List<CommentSuggest> getDetailListForBuilding(BuildingAddress from) {
		logger.verbose("start checkdetail list for idx="+from.getBaseAddress().getIdx());
		List<CommentSuggest> list = new ArrayList<CommentSuggest>();
		list.addAll(AddressDetailBuildingDBHelper.getInstance().getAddressDetailBuildings(from.getBaseAddress().getIdx()));
		logger.verbose("size of detail list="+list.size());
		return list;
	}
	
	/**
	 * Returns the same seven comment suggestions whatever the argument: entrances 1 to 5, "to the
	 * barrier" and "private house".
	 */
	public List<CommentSuggest> getTemplateDetailListForBuilding(BuildingAddress from) {
		List<CommentSuggest> list = new ArrayList<CommentSuggest>();
		list.add(new CommentSuggest("подъезд 1"));
		list.add(new CommentSuggest("подъезд 2"));
		list.add(new CommentSuggest("подъезд 3"));
		list.add(new CommentSuggest("подъезд 4"));
		list.add(new CommentSuggest("подъезд 5"));
		list.add(new CommentSuggest("к шлагбауму"));
		list.add(new CommentSuggest("частный дом"));
		return list;
	}
	
	/**
	 * Places are looked up by the referenced building's idx, while the log line shows the base
	 * address idx.
	 */
	public List<PlaceSuggest> getDetailListPlacesForBuilding(BuildingAddress from) {
		logger.verbose("start checkdetail list places for idx="+from.getBaseAddress().getIdx());
		List<PlaceSuggest> list = new ArrayList<PlaceSuggest>();
		list.addAll(AddressPlaceDBHelper.getInstance().getPlaceOnBuilding(from.getBuildingRef().getIdx()));
		logger.verbose("size of detail list places="+list.size());	
		return list;
	}
	
	/**
	 * Turns a serialized address of type "place", "building" or "city" into the matching address
	 * object, looked up by idx, and copies its comment. An unknown type, a missing row or any
	 * exception gives Address.NULL_ADDRESS.
	 */
	public static Address getAdrrObj(SerializedAddress adr) {
		Address a = Address.NULL_ADDRESS;
		try {
		if(adr.getType().equals("place")) {
			Place pl = AddressPlaceDBHelper.getInstance().getPlaceById(adr.getIdx());
			if(pl!=null) {
				PlaceAddress p = new PlaceAddress(pl);
				p.setComment(adr.getComment());
				return p;
			}
		} 
		if(adr.getType().equals("building")) {
			Building bl = AddressBuildingDBHelper.getInstance().getBuildingById(adr.getIdx());
			if(bl!=null) {
				BuildingAddress b = new BuildingAddress(bl);
				b.setComment(adr.getComment());
				return b;
			}
		} 
		if(adr.getType().equals("city")) {
			City ct = AddressCityDBHelper.getInstance().getCityById(adr.getIdx());
			if(ct!=null) {
				CityOnlyAddress c = new CityOnlyAddress(ct);
				c.setComment(adr.getComment());
				return c;
			}
		} 
		
		} catch(Exception e) {
			a = Address.NULL_ADDRESS;
		}
		
		return a;
	}

	/**
	 * Always true for a building; for a place it runs the detail query and is true only when it
	 * returns rows; any other address gives false.
	 */
	public boolean hasDetailList(Address addr) {
		if(addr instanceof BuildingAddress) {
			return true;
		}
		if(addr instanceof PlaceAddress) {
			PlaceAddress pl = (PlaceAddress)addr;
			if(getDetailListForPlace(pl).size()>0) {
				return true;
			}
		}
		return false;
	}
	
}
