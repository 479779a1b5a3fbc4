/*
 * Resolves the device position through a chain of fallbacks and caches cell-tower lookups.
 * getCurrentLocation tries the GPS last known fix, then the first row of the LastLocation table,
 * then the network last known fix, taking each only if isValid finds it younger than
 * TIMEOUT_VALID_LOCATION, and finally calls getLocationByCellId. That lookup reads
 * CellLocationTable first; on a miss it asks getGeoPointYandex and then getGeoPointGoogle over
 * HTTP, and both write their hits back through save. getLastBestLocation separately chooses
 * between the two platform last known fixes.
 */
package ru.drarelor.merchant.geo;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.CellLocationTable;
import ru.drarelor.merchant.providers.tables.LastLocation;

public class LocationUtils {
	// таймаут для определения валидности геоинфы
	public static final long TIMEOUT_VALID_LOCATION = 12 * (1000 * 60); // 12 минут

	/**
	 * Получаем данные о геолокации
	 * 
	 * @return объект с данными
	 */
	public static Loc getCurrentLocation(Context context) {
		Logger.log("getCurrentLocation");

		LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Loc turns a null fix into a zero-time object, which isValid rejects as stale, so a
		// missing GPS fix falls through to the cache.
		Loc currentLocation = new Loc(mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));

		// Проверяем, свежесть полученной инфы
		if (currentLocation != null && isValid(currentLocation)) {
			Logger.log("getCurrentLocation: used getLastKnownLocation from GSP");
		}
		else {
			Logger.log("getCurrentLocation: getLastKnownLocation from GSP too old");
			// Cleared so the null check further down moves on to the network fix when the cache
			// row is missing or stale.
			currentLocation = null;
			// получаем из кеша
			Cursor cr = context.getContentResolver().query(
					LastLocation.getContentUri(context),
					new String[]{"_id", "lat", "lon", "time"},
					null,
					null,
					null);

			if (cr != null && cr.getCount() > 0) {
				Logger.log("getCurrentLocation: cursor.count = " + cr.getCount());

				// Only the first row the provider returns is used; no selection or sort order is
				// passed.
				cr.moveToFirst();

				currentLocation = new Loc(
						cr.getDouble(cr.getColumnIndex("lat")),
						cr.getDouble(cr.getColumnIndex("lon")),
						cr.getLong(cr.getColumnIndex("time")));
				// Closed before isValid because only the three copied values are needed
				// afterwards.
				cr.close();

				if (isValid(currentLocation)) {
					Logger.log("getCurrentLocation: used cache");
				}
				else {
					currentLocation = null;
				}
			}
			else if (cr != null) {
				cr.close();
			}

			if (currentLocation == null) {
				// Получаем по Network
				currentLocation = new Loc(mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

				if (currentLocation != null && isValid(currentLocation)) {
					Logger.log("getCurrentLocation: used getLastKnownLocation from Network");
				}
				else {
					Logger.log("getCurrentLocation: getLastKnownLocation from Network too old");

					// Any exception from the cell lookup, including network or parse failures,
					// becomes a Loc of zeros, so whenever this method returns, its result is
					// non-null.
					try {
						currentLocation = getLocationByCellId(context);
					}
					catch (Exception e) {
						Logger.log("Cannot get location by cellId: " + e);
						currentLocation = new Loc();
					}

					Logger.log("getCurrentLocation: used getLocationByCellId");
				}
			}
		}

		Logger.log("Current location: " + currentLocation.lat + ":" + currentLocation.lon + ":" + currentLocation.time);
		return currentLocation;
	}

	/**
	 * Получаем данные о лучшем местоположении
	 * 
	 * @return объект с данными геолокации
	 */
	public static Location getLastBestLocation(Context context) {
		LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// правильно определяем более свежую локацию
		if (gpslocation == null) {
			// When both fixes are null the result is null.
			return networkLocation;
		}

		if (networkLocation == null) {
			return gpslocation;
		}

		// рассчитываем разницу во времени
		long gpstime = gpslocation.getTime();
		long nwkwtime = networkLocation.getTime();
		long nowtime = Calendar.getInstance().getTimeInMillis();

		long TWELVE_MINUTES = 12 * 60 * 1000;

		// Example: a GPS fix 20 minutes old and a network fix 5 minutes old fail both tests (20 is
		// not under 12, and GPS is older), so the network fix is returned; a GPS fix 3 minutes old
		// wins even if the network fix is newer.
		if ((nowtime - gpstime) < TWELVE_MINUTES || // GPS-данные свежие
				(gpstime - nwkwtime) > 0) { // или GPS-данные свежее сетевых
			return gpslocation;
		}

		// сетевое местоположение - приоритетнее
		else {
			return networkLocation;
		}

	}

	/**
	 * Проверяем актуальность данных о местоположении
	 * 
	 * @param currentLocation - входные данные
	 * @return - валидны ли входные данные?
	 */
	private static boolean isValid(Loc currentLocation) {
		if (currentLocation != null) {
			Calendar rightNow = Calendar.getInstance();

			Date dateNow = new Date(rightNow.getTimeInMillis());
			Date dateLocation = new Date(currentLocation.time);

			// A timestamp ahead of the device clock is moved back one calendar day through
			// Date.setDate before its age is measured; a time 5 minutes in the future becomes
			// about 23 h 55 min old and fails the check.
			if (dateLocation.compareTo(dateNow) > 0) {
				dateLocation.setDate(dateLocation.getDate() - 1);
			}

			long diff = dateNow.getTime() - dateLocation.getTime();

			// Only an age strictly below 12 minutes counts as fresh; a zero time from a defaulted
			// Loc is decades old and fails.
			if (diff < TIMEOUT_VALID_LOCATION) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Получаем координаты по данным сотовой связи
	 */
	private static Loc getLocationByCellId(Context context) throws Exception {
		// Returned with zero coordinates when the operator string is null or shorter than four
		// characters.
		Loc currentLocation = new Loc();

		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = mTelephonyMgr.getNetworkOperator();
		if (networkOperator != null && networkOperator.length() >= 4) {
			GsmCellLocation cl = (GsmCellLocation) mTelephonyMgr.getCellLocation();
			// The first three characters form mcc and the rest form mnc, e.g. "12345" gives "123"
			// and "45".
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3, networkOperator.length());
			try {
				// Cached rows must match all four of cid, lac, mcc and mnc, each quoted as a
				// string in the selection; nlat and nlon are requested but only lat and lon are
				// read.
				Cursor cursor = context.getContentResolver().query(
						CellLocationTable.getContentUri(context),
						new String[]{"_id", "lat", "lon", "nlat", "nlon"},
						"cid='" + String.valueOf(cl.getCid()) + "' and " +
								"lac='" + String.valueOf(cl.getLac()) + "' and " +
								"mcc='" + mcc + "' and " +
								"mnc='" + mnc + "'",
						null,
						null);

				// A table hit leaves time at zero, as do both remote lookups.
				if (cursor != null && cursor.moveToFirst()) {
					currentLocation.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
					currentLocation.lon = cursor.getDouble(cursor.getColumnIndex("lon"));
					cursor.close();
				}
				else {
					if (cursor != null) {
						cursor.close();
					}
					// On a cache miss the HTTP lookup replaces the Loc entirely, and
					// getGeoPointGoogle runs only when that result has a null coordinate.
					currentLocation = getGeoPointYandex(
							mcc,
							mnc,
							String.valueOf(cl.getCid()),
							String.valueOf(cl.getLac()),
							context);
					if (currentLocation.lat == null || currentLocation.lon == null) {
						currentLocation = getGeoPointGoogle(
								mcc,
								mnc,
								cl.getCid(),
								cl.getLac(),
								context);
					}
				}
			}
			catch (Exception e) {
				throw e;
			}
		}

		return currentLocation;
	}

	private static void save(
			String provider,
			String cid,
			String lac,
			String mcc,
			String mnc,
			Double lat,
			Double lon,
			Context context) {
		// Stores the provider label, the cell keys and the coordinates so a later query for the
		// same cid, lac, mcc and mnc is answered from the table; lat and lon are passed twice.
		context.getContentResolver().insert(
				CellLocationTable.getContentUri(context),
				CellLocationTable.get(provider, cid, lac, mcc, mnc, lat, lon, lat, lon));
	}

	private static Loc getGeoPointYandex(
			String MCC,
			String MNC,
			String CID,
			String LAC,
			Context context) throws Exception {
		// Its zero coordinates are returned unchanged when the response has no location element.
		Loc result = new Loc();
		//==== формируем ссылку для Яндекса
		String strUrl = String
				.format("http://mobile.maps.yandex.net/cellid_location/?&cellid=%s&operatorid=%s&countrycode=%s&lac=%s",
						CID,
						MNC,
						MCC,
						LAC);
		// получаем документ
		Document dom = getDocument(strUrl);

		NodeList locations = dom.getElementsByTagName("location");

		if (locations.getLength() > 0) {
			Node locNode = locations.item(0);

			// The coordinates come from the latitude and longitude attributes of the child at
			// index 1 of the first location element, not from the element itself; a missing
			// attribute makes getNodeValue throw a NullPointerException, which getCurrentLocation
			// catches.
			Node latitudeNode = locNode.getChildNodes().item(1);
			NamedNodeMap mapLa = latitudeNode.getAttributes();
			Node la = mapLa.getNamedItem("latitude");
			result.lat = Double.parseDouble(la.getNodeValue());

			Node lo = mapLa.getNamedItem("longitude");
			result.lon = Double.parseDouble(lo.getNodeValue());

			// кэшируем полученные данные, как от провайдера Yandex
			save("Yandex", CID, LAC, MCC, MNC, result.lat, result.lon, context);
		}
		return result;
	}

	private static Document getDocument(String strUrl) throws Exception {
		URL docUrl = new URL(strUrl);

		// создаем соединение
		URLConnection conn = docUrl.openConnection();

		DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
		// не раскрываем сущности из полученного документа
		docBuildFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuildFactory.newDocumentBuilder();

		InputStream inputStream = null;
		// The finally block releases the stream even when parsing throws; the exception still
		// reaches the caller.
		try {
			// получаем в потоке данные в xml-формате
			inputStream = conn.getInputStream();
			Document doc = docBuilder.parse(inputStream);
			return doc;
		}
		finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	private static Loc getGeoPointGoogle(
			String MCC,
			String MNC,
			int cellID,
			int lac,
			Context context) throws Exception {
		Loc result = new Loc();

		String strUrl = "http://www.google.com/glm/mmap";

		URL url = new URL(strUrl);
		URLConnection conn = url.openConnection();

		HttpURLConnection httpConn = (HttpURLConnection) conn;
		httpConn.setRequestMethod("POST");
		// Output must be enabled before connect because a binary body is posted and a binary reply
		// is read on the same connection.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.connect();

		OutputStream outputStream = httpConn.getOutputStream();
		// The request body is written in full before getInputStream is called, which completes the
		// request and waits for the reply.
		WriteData(outputStream, cellID, lac);

		InputStream inputStream = httpConn.getInputStream();
		DataInputStream dataInputStream = new DataInputStream(inputStream);

		// The leading short and byte of the reply are skipped; the int after them is a status
		// code, and coordinates are read only when it is 0.
		dataInputStream.readShort();
		dataInputStream.readByte();
		int code = dataInputStream.readInt();

		if (code == 0) {
			// Coordinates arrive as ints scaled by one million, e.g. 55750000 becomes 55.75.
			double lat = dataInputStream.readInt() / 1000000D;
			double lon = dataInputStream.readInt() / 1000000D;
			// The two ints and the string that follow are read and discarded.
			dataInputStream.readInt();
			dataInputStream.readInt();
			dataInputStream.readUTF();

			result.lat = lat;
			result.lon = lon;
			// кэшируем полученные данные, как от провайдера Google
			save("Google", String.valueOf(cellID), String.valueOf(lac), MCC, MNC, lat, lon, context);
		}

		outputStream.close();
		dataInputStream.close();

		return result;
	}

	/**
	 * Writes the request body in DataOutputStream big-endian form: a header of fixed values, then
	 * cellID and lac as ints, then four zero ints. It flushes without closing, so the caller keeps
	 * ownership of the stream.
	 */
	private static void WriteData(OutputStream out, int cellID, int lac) throws Exception {
		DataOutputStream dataOutputStream = new DataOutputStream(out);

		dataOutputStream.writeShort(21);
		dataOutputStream.writeLong(0);
		dataOutputStream.writeUTF("ru");
		dataOutputStream.writeUTF("Android");
		dataOutputStream.writeUTF("1.0");
		dataOutputStream.writeUTF("Web");
		dataOutputStream.writeByte(27);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(3);
		dataOutputStream.writeUTF("");

		dataOutputStream.writeInt(cellID);
		dataOutputStream.writeInt(lac);

		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);

		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);

		dataOutputStream.flush();
	}

}
