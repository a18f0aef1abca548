/*
 * Maps between a JSON contact format and the Android contacts provider, with save, query,
 * getContractById and delete as the entry points, all working through the Activity's
 * ContentResolver. save picks a device account, then builds either one batch that creates a raw
 * contact plus its data rows, or a batch that updates rows of an existing contact and adds new
 * ones. Per-kind helpers each append operations to the shared ops list that the caller later
 * applies. query turns parallel condition arrays into a LIKE selection over Data rows through
 * DB_COLS, and fetch folds the sorted rows into one JSON object per contact, paging by contact
 * count. Paired type overloads translate type labels to provider constants and back.
 */
package com.sz.fspmobile.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.webkit.WebView;

import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides save, query, getContractById and delete; the getFetchColumns and isFectch helpers used
 * by query and fetch are inherited rather than defined here.
 */
public class ContactAccessorSdk5 extends ContactAccessor {

	private final Logger logger = Logger.getLogger();
	private static final String EMAIL_REGEXP = ".+@.+\\.+.+";

	/**
	 * Maps the JSON keys a caller may use as query conditions, both whole fields such as
	 * "phoneNums" and dotted sub-fields such as "phoneNums.type", to the provider column searched.
	 * A whole field and its ".value" key point at the same column. Keys absent from this map are
	 * dropped from the selection by query.
	 */
	private static final Map<String, String> DB_COLS = new HashMap<String, String>();
	static {
		DB_COLS.put("id", Data.CONTACT_ID);

		DB_COLS.put("displayName", Contacts.DISPLAY_NAME);

		DB_COLS.put("names", StructuredName.DISPLAY_NAME);
		DB_COLS.put("names.value", StructuredName.DISPLAY_NAME);
		DB_COLS.put("names.familyName", StructuredName.FAMILY_NAME);
		DB_COLS.put("names.givenName", StructuredName.GIVEN_NAME);
		DB_COLS.put("names.middleName", StructuredName.MIDDLE_NAME);
		DB_COLS.put("names.prefix", StructuredName.PREFIX);
		DB_COLS.put("names.suffix", StructuredName.SUFFIX);

		DB_COLS.put("nickname", Nickname.NAME);

		DB_COLS.put("phoneNums", Phone.NUMBER);
		DB_COLS.put("phoneNums.value", Phone.NUMBER);
		DB_COLS.put("phoneNums.type", Phone.TYPE);

		DB_COLS.put("emails", Email.DATA);
		DB_COLS.put("emails.value", Email.DATA);

		DB_COLS.put("addresses", StructuredPostal.FORMATTED_ADDRESS);
		DB_COLS.put("addresses.value", StructuredPostal.FORMATTED_ADDRESS);
		DB_COLS.put("addresses.street", StructuredPostal.STREET);
		DB_COLS.put("addresses.city", StructuredPostal.CITY);
		DB_COLS.put("addresses.region", StructuredPostal.REGION);
		DB_COLS.put("addresses.postCode", StructuredPostal.POSTCODE);
		DB_COLS.put("addresses.country", StructuredPostal.COUNTRY);

		DB_COLS.put("ims", Im.DATA);
		DB_COLS.put("ims.value", Im.DATA);

		DB_COLS.put("orgs", Organization.DATA);
		DB_COLS.put("orgs.company", Organization.COMPANY);
		DB_COLS.put("orgs.value", Organization.DATA);
		DB_COLS.put("orgs.dept", Organization.DEPARTMENT);
		DB_COLS.put("orgs.title", Organization.TITLE);

		// A birthday condition searches the event start date; query pins the Event mimetype but
		// not the birthday event type.
		DB_COLS.put("birthday", Event.START_DATE);

		DB_COLS.put("note", Note.NOTE);
		DB_COLS.put("photos", Photo.PHOTO);
		DB_COLS.put("photos.value", Photo.PHOTO);

		DB_COLS.put("urls", Website.DATA);
		DB_COLS.put("urls.value", Website.DATA);
	}

	/**
	 * Source of the AccountManager and the ContentResolver used by every provider call here.
	 */
	private Activity activity;
	private WebView webView;

	public ContactAccessorSdk5(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * Chooses the account that will own the raw contact, then dispatches on the JSON "id": null or
	 * empty means insert, anything else is taken as an existing contact id. Returns the id from
	 * insert or update, or null when no account qualifies.
	 */
	@Override
	public String save(JSONObject json) {

		AccountManager accM = AccountManager.get(activity);
		Account[] accs = accM.getAccounts();
		Account acc = null;

		// A lone account is taken whatever its type or name. With several, three passes run in
		// order of preference: a type containing "eas", then a type containing "com.google", then
		// any type, each also requiring a name matching EMAIL_REGEXP; within a pass the first
		// match in array order wins.
		if (accs.length == 1) {
			acc = accs[0];
		} else if (accs.length > 1) {
			for (Account a : accs) {
				if (a.type.contains("eas") && a.name.matches(EMAIL_REGEXP)) {
					acc = a;
					break;
				}
			}
			if (acc == null) {
				for (Account a : accs) {
					if (a.type.contains("com.google") && a.name.matches(EMAIL_REGEXP)) {
						acc = a;
						break;
					}
				}
			}
			if (acc == null) {
				for (Account a : accs) {
					if (a.name.matches(EMAIL_REGEXP)) {
						acc = a;
						break;
					}
				}
			}

		}

		// No accounts at all, or several with none named like an address, leave acc null and
		// nothing is written.
		if (acc == null) {
			return null;
		}

		String id = JSONHelper.getJsonString(json, "id");
		if (id == null || id.equals("")) {
			// insert
			return this.insert(json, acc);
		} else {
			return this.update(id, json, acc);
		}

	}

	/**
	 * Builds one batch for applyBatch. Operation 0 creates the raw contact under the chosen
	 * account, and every later operation back-references result 0 for its RAW_CONTACT_ID, which is
	 * why each per-kind helper is passed -1. Returns the new contact's id, or null if applyBatch
	 * throws.
	 */
	private String insert(JSONObject json, Account acc) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, acc.type)
				.withValue(RawContacts.ACCOUNT_NAME, acc.name).build());
		String s = JSONHelper.getJsonStringNull(json, "displayName");
		JSONObject n = JSONHelper.getJSONObject(json, "names");
		// A name row is written when either a display name or a names object is present; with a
		// names object every structured part is set, using whatever getJsonString returns for a
		// missing key.
		if (s != null || n != null) {

			// Phone.RAW_CONTACT_ID is the same Data.RAW_CONTACT_ID column the other rows use, so
			// this back reference binds the name row to the new raw contact.
			Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
			b.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			if (s != null) {
				b.withValue(StructuredName.DISPLAY_NAME, s);
			}
			if (n != null) {
				b.withValue(StructuredName.FAMILY_NAME,
						JSONHelper.getJsonString(n, "familyName"));
				b.withValue(StructuredName.GIVEN_NAME,
						JSONHelper.getJsonString(n, "givenName"));
				b.withValue(StructuredName.MIDDLE_NAME,
						JSONHelper.getJsonString(n, "middleName"));
				b.withValue(StructuredName.PREFIX,
						JSONHelper.getJsonString(n, "prefix"));
				b.withValue(StructuredName.SUFFIX,
						JSONHelper.getJsonString(n, "suffix"));
			}
			ops.add(b.build());
		}
		// The birthday becomes an Event row of TYPE_BIRTHDAY holding the caller's string as
		// START_DATE, with no parsing or format check.
		s = JSONHelper.getJsonStringNull(json, "birthday");
		if (s != null) {
			ops.add(ContentProviderOperation
					.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
					.withValue(Event.START_DATE, s).build());
		}

		s = JSONHelper.getJsonStringNull(json, "nickname");
		if (s != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
					.withValue(Nickname.NAME, s).build());
		}

		s = JSONHelper.getJsonStringNull(json, "note");
		if (s != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Note.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, s).build());
		}

		// Each list kind has its own try block, so a malformed element stops only the remaining
		// elements of that kind; operations already added to ops, from this and earlier kinds,
		// stay in the batch.
		JSONArray ja = JSONHelper.getJsonArray(json, "phoneNums");
		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {

					JSONObject o = ja.getJSONObject(i);

					this.insertPhone(ops, o, -1);

				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5#insert#phone", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "emails");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					this.insertEmail(ops, o, -1);
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5#insert#email", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "addresses");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					this.insertAddress(ops, o, -1);
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "orgs");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					this.insertOrg(ops, o, -1);
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "ims");
		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					this.insertIm(ops, o, -1);
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "urls");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					this.insertWebsite(ops, o, -1);
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		// A RemoteException or OperationApplicationException is logged and leaves rtnId null, the
		// same result save gives when no account qualifies.
		String rtnId = null;
		try {
			ContentProviderResult[] cpResults = activity.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);
			if (cpResults.length >= 0) {
				// Result 0 belongs to the RawContacts insert, so the last path segment of its URI
				// is the new raw contact's _id. Its CONTACT_ID, once the provider has set it, is
				// returned as the id.
				String newRawId = cpResults[0].uri.getLastPathSegment();
				rtnId = newRawId;
				// The raw id stays as the result if the cursor is null or empty or the CONTACT_ID
				// column is null.
				Cursor rc = activity.getContentResolver().query(
						RawContacts.CONTENT_URI,
						new String[] { RawContacts.CONTACT_ID },
						RawContacts._ID + " = ?", new String[] { newRawId }, null);
				if (rc != null) {
					if (rc.moveToFirst() && rc.getString(0) != null) {
						rtnId = rc.getString(0);
					}
					rc.close();
				}
			}
		} catch (RemoteException e) {

			logger.writeException("ContactAccessSdk5", e);

		} catch (OperationApplicationException ee) {
			logger.writeException("ContactAccessSdk5", ee);
		}

		return rtnId;
	}

	/**
	 * Updates the contact whose CONTACT_ID is id. Single-valued kinds (name, birthday, nickname,
	 * note) are updated in place by CONTACT_ID and mimetype, so a contact lacking such a row
	 * matches nothing and gets no row added. List items with an "id" update that Data row; items
	 * with an empty id are inserted under the JSON's rawId. Returns id when the batch applies,
	 * else null.
	 */
	private String update(String id, JSONObject json, Account acc) {

		// rawId names the raw contact that new list items attach to; fetch puts it into each
		// contact it returns, so an object read back from query carries it.
		int rawId = JSONHelper.getJsonInt(json, "rawId");

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Sets ACCOUNT_TYPE and ACCOUNT_NAME on every raw contact whose CONTACT_ID matches, moving
		// them all to the chosen account.
		ops.add(ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.RawContacts.CONTENT_URI)
				.withSelection(RawContacts.CONTACT_ID + " = ?", new String[] { id })
				.withValue(RawContacts.ACCOUNT_TYPE, acc.type)
				.withValue(RawContacts.ACCOUNT_NAME, acc.name).build());

		String s = JSONHelper.getJsonStringNull(json, "displayName");
		JSONObject n = JSONHelper.getJSONObject(json, "names");
		// Unlike insert, each structured-name part is set only when getJsonStringNull gives a
		// non-null value, so omitted parts keep their stored values.
		if (s != null || n != null) {
			Builder b = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							ContactsContract.Data.CONTACT_ID + " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ? ",
							new String[] {
									id,
									android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });

			if (s != null) {
				b.withValue(StructuredName.DISPLAY_NAME, s);
			}

			if (n != null) {
				String item = JSONHelper.getJsonStringNull(n, "familyName");
				if (item != null) {
					b.withValue(StructuredName.FAMILY_NAME, item);
				}
				item = JSONHelper.getJsonStringNull(n, "givenName");
				if (item != null) {
					b.withValue(StructuredName.GIVEN_NAME, item);
				}
				item = JSONHelper.getJsonStringNull(n, "middleName");
				if (item != null) {
					b.withValue(StructuredName.MIDDLE_NAME, item);
				}
				item = JSONHelper.getJsonStringNull(n, "prefix");
				if (item != null) {
					b.withValue(StructuredName.PREFIX, item);
				}
				item = JSONHelper.getJsonStringNull(n, "suffix");
				if (item != null) {
					b.withValue(StructuredName.SUFFIX, item);
				}
			}

			ops.add(b.build());

		}

		// Matches the birthday Event row by contact, mimetype and TYPE_BIRTHDAY, leaving other
		// event rows untouched; the type is passed through String.valueOf because selection
		// arguments are strings.
		s = JSONHelper.getJsonStringNull(json, "birthday");
		if (s != null) {
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							ContactsContract.Data.CONTACT_ID
									+ " = ? AND "
									+ ContactsContract.Data.MIMETYPE
									+ " = ? AND "
									+ ContactsContract.CommonDataKinds.Event.TYPE
									+ "=?",
							new String[] {
									id,
									ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
									String.valueOf(Event.TYPE_BIRTHDAY) })
					.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
					.withValue(Event.START_DATE, s).build());
		}

		s = JSONHelper.getJsonStringNull(json, "nickname");
		if (s != null) {

			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							ContactsContract.Data.CONTACT_ID + " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							new String[] { id,
									Nickname.CONTENT_ITEM_TYPE })
					.withValue(Nickname.NAME, s).build());

		}

		s = JSONHelper.getJsonStringNull(json, "note");
		if (s != null) {

			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							ContactsContract.Data.CONTACT_ID + " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							new String[] { id, Note.CONTENT_ITEM_TYPE })
					.withValue(Note.NOTE, s).build());

		}

		// An item's "id" is the Data _id that fetch reported for it. An empty id marks a new item,
		// inserted against rawId; a non-empty one becomes an update of that row. Rows whose items
		// are left out of the array are neither changed nor deleted.
		JSONArray ja = JSONHelper.getJsonArray(json, "phoneNums");

		if (ja != null && ja.length() > 0) {

			try {

				for (int i = 0; i < ja.length(); i++) {

					JSONObject o = ja.getJSONObject(i);
					String itemId = JSONHelper.getJsonString(o, "id");

					if (itemId.equals("")) {
						this.insertPhone(ops, o, rawId);
					} else {
						this.updatePhone(ops, o, itemId);
					}

				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "emails");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					String itemId = JSONHelper.getJsonString(o, "id");
					if (itemId.equals("")) {
						this.insertEmail(ops, o, rawId);
					} else {
						this.updateEmail(ops, o, itemId);
					}
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "addresses");

		if (ja != null && ja.length() > 0) {
			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					String itemId = JSONHelper.getJsonString(o, "id");
					if (itemId.equals("")) {
						this.insertAddress(ops, o, rawId);
					} else {
						this.updateAddress(ops, o, itemId);
					}

				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}
		}

		ja = JSONHelper.getJsonArray(json, "orgs");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					String itemId = JSONHelper.getJsonString(o, "id");
					if (itemId.equals("")) {
						this.insertOrg(ops, o, rawId);
					} else {
						this.updateOrg(ops, o, itemId);
					}

				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "ims");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);

					String itemId = JSONHelper.getJsonString(o, "id");
					if (itemId.equals("")) {
						this.insertIm(ops, o, rawId);
					} else {
						this.updateIm(ops, o, itemId);
					}

				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}

		}

		ja = JSONHelper.getJsonArray(json, "urls");

		if (ja != null && ja.length() > 0) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					String itemId = JSONHelper.getJsonString(o, "id");
					if (itemId.equals("")) {
						this.insertWebsite(ops, o, rawId);
					} else {
						this.updateWebsite(ops, o, itemId);
					}
				}
			} catch (JSONException e) {
				logger.writeException("ContactAccessSdk5", e);
			}
		}

		// rtnId is set only after applyBatch returns normally, so any logged failure yields null.
		String rtnId = null;
		try {
			activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
					ops);
			rtnId = id;
		} catch (RemoteException e) {
			logger.writeException("ContactAccessSdk5", e);

		} catch (OperationApplicationException ee) {
			logger.writeException("ContactAccessSdk5", ee);
		}

		return rtnId;
	}

	/**
	 * Appends one Phone Data insert. rawId -1 means the raw contact is created earlier in the same
	 * batch, so its id comes by back reference to result 0; any other value is written directly as
	 * the raw contact id. Every insert helper follows this convention.
	 */
	private void insertPhone(ArrayList<ContentProviderOperation> ops,
			JSONObject json, int rawId) {
		Builder b = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (rawId == -1) {
			b.withValueBackReference(
					android.provider.ContactsContract.Data.RAW_CONTACT_ID, 0);

		} else {
			b.withValue(
					android.provider.ContactsContract.Data.RAW_CONTACT_ID,
					rawId);
		}

		b.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		// The "type" label is mapped through getPhoneType, so an unrecognised label is stored as
		// TYPE_OTHER.
		b.withValue(Phone.NUMBER, JSONHelper.getJsonString(json, "value"));
		b.withValue(Phone.TYPE,
				getPhoneType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Selecting by both _id and the Phone mimetype means an id belonging to another kind of row
	 * matches nothing, so an item cannot overwrite a row of a different kind.
	 */
	private void updatePhone(ArrayList<ContentProviderOperation> ops,
			JSONObject json, String phoneId) {
		Builder b = ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);

		b.withSelection("_id=? AND " + Data.MIMETYPE + " = ? ", new String[] {
				phoneId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });

		b.withValue(Phone.NUMBER, JSONHelper.getJsonString(json, "value"));
		b.withValue(Phone.TYPE,
				getPhoneType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Email rows take their type from the shared getContactType mapping; the address is stored in
	 * Email.DATA exactly as given.
	 */
	private void insertEmail(ArrayList<ContentProviderOperation> ops, JSONObject json,
			int rawId) {
		Builder b = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (rawId == -1) {
			b.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, 0);
		} else {
			b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		}

		b.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		b.withValue(Email.DATA, JSONHelper.getJsonString(json, "value"));
		b.withValue(Email.TYPE,
				getContactType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Same _id-plus-mimetype selection as updatePhone, scoped to Email rows.
	 */
	private void updateEmail(ArrayList<ContentProviderOperation> ops, JSONObject json,
			String emailId) {
		Builder b = ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);

		b.withSelection("_id=? AND " + Data.MIMETYPE + " = ? ", new String[] {
				emailId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE });

		b.withValue(Email.DATA, JSONHelper.getJsonString(json, "value"));
		b.withValue(Email.TYPE,
				getContactType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Stores the item's "value" as FORMATTED_ADDRESS alongside the separate street, city, region,
	 * postCode and country keys, each taken as given.
	 */
	private void insertAddress(ArrayList<ContentProviderOperation> ops,
			JSONObject json, int rawId) {
		Builder b = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (rawId == -1) {
			b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		} else {
			b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		}

		b.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

		b.withValue(StructuredPostal.FORMATTED_ADDRESS,
				JSONHelper.getJsonString(json, "value"));
		b.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				getAddressType(JSONHelper.getJsonString(
						json, "type")));
		b.withValue(StructuredPostal.CITY,
				JSONHelper.getJsonString(json, "city"));
		b.withValue(StructuredPostal.COUNTRY,
				JSONHelper.getJsonString(json, "country"));
		b.withValue(StructuredPostal.POSTCODE,
				JSONHelper.getJsonString(json, "postCode"));
		b.withValue(StructuredPostal.REGION,
				JSONHelper.getJsonString(json, "region"));
		b.withValue(StructuredPostal.STREET,
				JSONHelper.getJsonString(json, "street"));

		ops.add(b.build());

	}

	/**
	 * Every address column is written, so a key missing from the item overwrites the stored value
	 * with whatever getJsonString returns instead of leaving it as it was.
	 */
	private void updateAddress(ArrayList<ContentProviderOperation> ops, JSONObject json,
			String addressId) {
		Builder b = ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);
		b.withSelection(
				"_id=? AND "
						+ Data.MIMETYPE
						+ " = ? ",
				new String[] { addressId,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE });

		b.withValue(StructuredPostal.FORMATTED_ADDRESS,
				JSONHelper.getJsonString(json, "value"));
		b.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				getAddressType(JSONHelper.getJsonString(
						json, "type")));
		b.withValue(StructuredPostal.CITY,
				JSONHelper.getJsonString(json, "city"));
		b.withValue(StructuredPostal.COUNTRY,
				JSONHelper.getJsonString(json, "country"));
		b.withValue(StructuredPostal.POSTCODE,
				JSONHelper.getJsonString(json, "postCode"));
		b.withValue(StructuredPostal.REGION,
				JSONHelper.getJsonString(json, "region"));
		b.withValue(StructuredPostal.STREET,
				JSONHelper.getJsonString(json, "street"));

		ops.add(b.build());

	}

	/**
	 * The organization name goes into Organization.DATA, the same column fetchOrgs reads back as
	 * both "company" and "value".
	 */
	private void insertOrg(ArrayList<ContentProviderOperation> ops, JSONObject json,
			int rawId) {
		Builder b = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (rawId == -1) {
			b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		} else {
			b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		}

		b.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		// "value" is preferred and "company" is the fallback; for example {"value":"","company":"X
		// Co"} stores "X Co".
		String value = JSONHelper.getJsonString(json, "value");
		if (value.equals("")) {
			value = JSONHelper.getJsonString(json, "company");
		}
		b.withValue(Organization.DATA, value);
		b.withValue(Organization.TYPE,
				getOrgType(JSONHelper.getJsonString(json,
						"type")));
		b.withValue(Organization.DEPARTMENT,
				JSONHelper.getJsonString(json, "dept"));
		b.withValue(Organization.TITLE,
				JSONHelper.getJsonString(json, "title"));
		b.withValue(Organization.DEPARTMENT,
				JSONHelper.getJsonString(json, "dept"));

		ops.add(b.build());

	}

	/**
	 * Applies insertOrg's value-then-company rule to the row selected by _id and the Organization
	 * mimetype.
	 */
	private void updateOrg(ArrayList<ContentProviderOperation> ops, JSONObject json,
			String orgId) {
		Builder b = ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);
		b.withSelection(
				"_id=? AND " + Data.MIMETYPE + " = ? ",
				new String[] { orgId,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE });

		String value = JSONHelper.getJsonString(json, "value");
		if (value.equals("")) {
			value = JSONHelper.getJsonString(json, "company");
		}
		b.withValue(Organization.DATA, value);

		b.withValue(Organization.TYPE,
				getOrgType(JSONHelper.getJsonString(json,
						"type")));
		b.withValue(Organization.DEPARTMENT,
				JSONHelper.getJsonString(json, "dept"));
		b.withValue(Organization.TITLE,
				JSONHelper.getJsonString(json, "title"));
		b.withValue(Organization.DEPARTMENT,
				JSONHelper.getJsonString(json, "dept"));

		ops.add(b.build());

	}

	/**
	 * IM rows take their type from getContactType, which uses the Email type constants; no IM
	 * protocol column is written.
	 */
	private void insertIm(ArrayList<ContentProviderOperation> ops, JSONObject json, int rawId) {

		Builder b = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (rawId == -1) {
			b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		} else {
			b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		}

		b.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);

		b.withValue(Im.DATA, JSONHelper.getJsonString(json, "value"));

		b.withValue(Im.TYPE,
				getContactType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Same _id-plus-mimetype selection as the other update helpers, scoped to Im rows.
	 */
	private void updateIm(ArrayList<ContentProviderOperation> ops, JSONObject json, String imId) {

		Builder b = ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);
		b.withSelection("_id=? AND " + Data.MIMETYPE + " = ? ", new String[] {
				imId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE });

		b.withValue(Im.DATA, JSONHelper.getJsonString(json, "value"));

		b.withValue(Im.TYPE,
				getContactType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Website types also go through getContactType and its Email constants.
	 */
	private void insertWebsite(ArrayList<ContentProviderOperation> ops,
			JSONObject json, int rawId) {
		Builder b = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (rawId == -1) {
			b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		} else {
			b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		}

		b.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);

		b.withValue(Website.DATA, JSONHelper.getJsonString(json, "value"));

		b.withValue(Website.TYPE,
				getContactType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	private void updateWebsite(ArrayList<ContentProviderOperation> ops,
			JSONObject json, String websiteId) {
		Builder b = ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);
		b.withSelection(
				"_id=? AND " + Data.MIMETYPE + " = ? ",
				new String[] { websiteId,
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE });

		b.withValue(Website.DATA, JSONHelper.getJsonString(json, "value"));
		b.withValue(Website.TYPE,
				getContactType(JSONHelper.getJsonString(
						json, "type")));

		ops.add(b.build());

	}

	/**
	 * Returns contacts built by fetch from every Data row matching the conditions. options
	 * supplies startPos (contacts to skip), fetchSize (most contacts to return, 0 for no limit)
	 * and the parallel condKeys and condValues arrays. Conditions test single Data rows, so each
	 * returned contact holds only its matching rows, and two conditions on different mimetypes
	 * joined by AND select nothing.
	 */
	@Override
	public JSONArray query(JSONArray queryColumns, JSONObject options)
			throws Exception {

		HashMap<String, Boolean> columns = this.getFetchColumns(queryColumns);

		int startNum = JSONHelper.getJsonInt(options, "startPos");
		int fetchSize = JSONHelper.getJsonInt(options, "fetchSize");

		JSONArray condKeys = JSONHelper.getJsonArray(options, "condKeys");
		JSONArray condValues = JSONHelper.getJsonArray(options, "condValues");

		StringBuffer query = new StringBuffer();

		String[] whereCondArray = null;
		// Conditions apply only when both arrays are non-empty. Values are read at the same index
		// as their key, and getString throws a JSONException, which query passes up, when
		// condValues is shorter than condKeys.
		if (condKeys != null && condKeys.length() > 0 && condValues != null
				&& condValues.length() > 0) {

			ArrayList<String> whereCond = new ArrayList<String>();
			int cnt = 0;
			for (int i = 0; i < condKeys.length(); i++) {

				String col = condKeys.getString(i);
				if (col == null || col.equals(""))
					continue;

				// a key may carry its own conjunction after ';'
				String andKey;
				if (col.indexOf(";") != -1) {
					andKey = toConjunction(col.substring(col.indexOf(";") + 1));
					col = col.substring(0, col.indexOf(";"));
				} else {
					andKey = "AND";
				}

				// Unknown keys are skipped before cnt or the selection changes, so they never
				// leave a dangling conjunction.
				String dbCol = DB_COLS.get(col);
				if (dbCol == null) {
					continue;
				}
				// The conjunction joins this condition to the previous one, so a suffix on the
				// first accepted key is ignored. Keys ["names", "phoneNums.type;or"] with values
				// ["%an%", "mobile"] yield two bracketed LIKE tests joined by OR, with arguments
				// "%an%", the name mimetype, TYPE_MOBILE as a string and the phone mimetype.
				if (cnt > 0) {
					query.append(" ");
					query.append(andKey);
					query.append(" ");
				}

				String condValue = condValues.getString(i);

				// The mimetype test keeps a column shared by several kinds to rows of the intended
				// kind. Keys that reach no branch below, such as "id", "displayName",
				// "names.givenName" or "urls", get no mimetype test and can match a row of any
				// kind.
				String mimeType = null;

				if (col.equals("names")) {
					mimeType = StructuredName.CONTENT_ITEM_TYPE;
				} else if (col.equals("nickname")) {
					mimeType = Nickname.CONTENT_ITEM_TYPE;
				} else if (col.startsWith("phoneNums")) {

					mimeType = Phone.CONTENT_ITEM_TYPE;

					// Type columns hold integers, so the label is mapped to its constant and bound
					// as its decimal string; an unrecognised label becomes the kind's OTHER
					// constant.
					if (col.endsWith("type")) {
						condValue = String
								.valueOf(getPhoneType(condValue));
					}
				} else if (col.startsWith("emails")) {
					mimeType = Email.CONTENT_ITEM_TYPE;
					if (col.endsWith("type")) {
						condValue = String
								.valueOf(getContactType(condValue));
					}
				} else if (col.startsWith("addresses")) {
					mimeType = StructuredPostal.CONTENT_ITEM_TYPE;
					if (col.endsWith("type")) {
						condValue = String
								.valueOf(getAddressType(condValue));
					}
				} else if (col.startsWith("ims")) {
					mimeType = Im.CONTENT_ITEM_TYPE;
				} else if (col.startsWith("orgs")) {
					mimeType = Organization.CONTENT_ITEM_TYPE;
					if (col.endsWith("type")) {
						condValue = String.valueOf(getOrgType(condValue));
					}
				} else if (col.equals("note")) {
					mimeType = Note.CONTENT_ITEM_TYPE;
				} else if (col.equals("birthday")) {
					mimeType = Event.CONTENT_ITEM_TYPE;
				} else if (col.startsWith("photos")) {
					mimeType = Photo.CONTENT_ITEM_TYPE;
				}

				// Values are bound as LIKE arguments with no wildcards added, so a substring match
				// needs the caller to supply the % characters.
				query.append(" (");
				query.append(dbCol);
				query.append(" LIKE ? ");
				if (mimeType != null) {
					query.append("AND ");
					query.append(Data.MIMETYPE);
					query.append(" = ? )");
				} else {
					query.append(" )");
				}

				whereCond.add(condValue);
				if (mimeType != null) {
					whereCond.add(mimeType);
				}
				cnt++;

			}

			whereCondArray = new String[whereCond.size()];
			whereCond.toArray(whereCondArray);
		}

		// With no usable condition the selection string is empty and every Data row is read.
		// Ordering by display name, then contact id, keeps each contact's rows together for fetch().
		Cursor c = activity.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null, query.toString(),
				whereCondArray, Contacts.DISPLAY_NAME + " ASC, " + Data.CONTACT_ID + " ASC");

		// fetch receives the cursor before its first row and does all paging; the cursor is closed
		// here once fetch returns.
		JSONArray contacts = this.fetch(c, columns, startNum, fetchSize);

		c.close();

		return contacts;
	}

	/**
	 * Normalizes a conjunction suffix by trimming, collapsing whitespace runs and upper-casing
	 * with the root locale, so " or   not" becomes "OR NOT". Only OR, AND NOT and OR NOT pass
	 * through; anything else, including an empty suffix, becomes AND, so only these four forms are
	 * ever spliced into the selection.
	 */
	private static String toConjunction(String text) {
		String norm = text.trim().replaceAll("\\s+", " ")
				.toUpperCase(Locale.ROOT);
		if (norm.equals("OR") || norm.equals("AND NOT")
				|| norm.equals("OR NOT")) {
			return norm;
		}
		return "AND";
	}

	/**
	 * Reads every Data row of one contact and reuses fetch with startNum 0 and size 1, so at most
	 * one object comes back.
	 */
	@Override
	public JSONObject getContractById(String id) {

		Cursor c = activity.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + "= ?", new String[] { id },
				Data.CONTACT_ID + " ASC ");

		HashMap<String, Boolean> columns = this.getFetchColumns(null);

		JSONArray contacts = this.fetch(c, columns, 0, 1);

		c.close();

		// fetch returns an empty array when the contact has no rows, which gives null here.
		if (contacts.length() == 1) {

			try {
				return contacts.getJSONObject(0);
			} catch (JSONException e) {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Deletes every Data row whose CONTACT_ID equals id and reports whether at least one was
	 * removed; this call issues no delete against RawContacts.
	 */
	@Override
	public boolean delete(String id) {

		int rtn = activity.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI,
				ContactsContract.Data.CONTACT_ID + " = ?", new String[] { id });

		if (rtn > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Groups rows into contacts by watching CONTACT_ID change, so rows of one contact must be
	 * adjacent, which both callers' sort orders ensure. startNum counts contacts to skip and size
	 * is the most contacts to return, 0 meaning no limit. A contact is assembled in contact and
	 * the per-kind arrays, flushed into contacts when the next contact's first row arrives, and
	 * the last one is flushed after the loop.
	 */
	private JSONArray fetch(Cursor c, HashMap<String, Boolean> fectchColumns,
			int startNum, int size) {

		final String namesKey = "names";
		final String nameMimeType = StructuredName.CONTENT_ITEM_TYPE;
		final String birthdayKey = "birthday";

		JSONArray contacts = new JSONArray();
		int totCount = c.getCount();
		int readCnt = 0;

		// An empty cursor returns an empty array before any paging work.
		if (totCount <= 0) {
			return contacts;
		}

		int movePos = 0;

		String contactId = "";
		String oldContactId = null;

		String rawId;

		// skip the first startNum contacts; rows of one contact are adjacent
		if (startNum > 0) {
			// totCount counts rows, which are at least as many as contacts, so fewer rows than
			// startNum proves there is nothing to return.
			if (totCount < startNum) {
				return contacts;
			}
			// Skipping counts contacts, not rows: movePos goes up only when CONTACT_ID differs
			// from the previous row. This relies on all rows of one contact arriving next to each
			// other. On the first row of contact startNum + 1 the loop steps back one row and
			// stops, so the main loop's moveToNext starts at that row.
			while (c.moveToNext()) {

				contactId = c.getString(c
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));

				if (oldContactId == null || !contactId.equals(oldContactId)) {
					movePos++;
					oldContactId = contactId;
				}

				if (movePos == (startNum + 1)) {
					c.moveToPrevious();
					break;
				}

			}
		}

		// Reset so the main loop treats its first row as the start of a contact, whatever the skip
		// loop last saw.
		oldContactId = null;
		String mimetype;

		JSONObject contact = new JSONObject();
		JSONArray phoneNums = new JSONArray(); // phones
		JSONArray orgs = new JSONArray();
		JSONArray addresses = new JSONArray();
		JSONArray emails = new JSONArray(); // emails
		JSONArray ims = new JSONArray(); // ims
		JSONArray websites = new JSONArray(); // urls
		JSONArray photos = new JSONArray(); // photos

		// newContact is true only on a contact's first row, where id and rawId are written, so
		// rawId is the raw contact of that first row even when the contact spans several raw
		// contacts.
		boolean newContact = true;

		while (c.moveToNext()) {

			try {

				// readCnt counts contacts already flushed, and the test runs before the row is
				// read. With size 2 and contacts A, B, C, flushing B on C's first row makes
				// readCnt 2 and the next row stops the loop; C, already started, is then dropped
				// by the check after the loop.
				if (size > 0 && readCnt == size) {

					break;
				}

				contactId = c.getString(c
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));

				rawId = c.getString(c
						.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

				if (oldContactId == null) {
					oldContactId = contactId;
				}

				// First row of a new contact: each non-empty array moves into the finished contact
				// and is replaced by a fresh one before the contact is appended. Empty arrays are
				// left out, so a contact with no phones has no "phoneNums" key.
				if (!oldContactId.equals(contactId)) {

					if (phoneNums.length() > 0) {
						contact.put("phoneNums", phoneNums);
						phoneNums = new JSONArray();
					}
					if (addresses.length() > 0) {
						contact.put("addresses", addresses);
						addresses = new JSONArray();
					}
					if (emails.length() > 0) {
						contact.put("emails", emails);
						emails = new JSONArray();
					}
					if (websites.length() > 0) {
						contact.put("urls", websites);
						websites = new JSONArray();
					}
					if (orgs.length() > 0) {
						contact.put("orgs", orgs);
						orgs = new JSONArray();
					}

					if (ims.length() > 0) {
						contact.put("ims", ims);
						ims = new JSONArray();
					}

					if (photos.length() > 0) {
						contact.put("photos", photos);
						photos = new JSONArray();
					}

					newContact = true;

					contacts.put(contact);
					contact = new JSONObject();

					readCnt++;
				}

				if (newContact) {

					contact.put("id", contactId);
					contact.put("rawId", rawId);

				}

				mimetype = c.getString(c
						.getColumnIndex(ContactsContract.Data.MIMETYPE));
				// displayName is read from every StructuredName row whatever columns were
				// requested; if a contact has several, the last one read wins.
				if (mimetype.equals(nameMimeType)) {
					String displayName = c.getString(c
							.getColumnIndex(StructuredName.DISPLAY_NAME));
					contact.put("displayName",
							JSONHelper.replaceJsonString(displayName));

				}

				// Each kind is copied only when isFectch reports it requested. The displayName
				// step above is separate, so one name row can supply both displayName and names.
				if (mimetype.equals(nameMimeType)
						&& this.isFectch(fectchColumns, namesKey)) {

					contact.put(namesKey, this.fetchName(c));

				} else if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "phoneNums")) {

					phoneNums.put(this.fetchPhoneNums(c));

				} else if (mimetype.equals(Email.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "emails")) {

					emails.put(this.fetchEmail(c));

				} else if (mimetype
						.equals(StructuredPostal.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "addresses")) {

					addresses.put(this.fetchAddress(c));

				} else if (mimetype
						.equals(Organization.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "orgs")) {

					orgs.put(this.fetchOrgs(c));

				} else if (mimetype.equals(Im.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "ims")) {

					ims.put(this.fetchIm(c));

				} else if (mimetype.equals(Website.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "urls")) {

					websites.put(this.fetchWebSite(c));

				} else if (mimetype.equals(Photo.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "photos")) {

					// Photo rows yield a URI for the contact's photo rather than the image bytes.
					photos.put(this.fetchPhoto(c, contactId));

				} else if (mimetype.equals(Note.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "note")) {

					contact.put("note",
							c.getString(c.getColumnIndex(Note.NOTE)));

				} else if (mimetype.equals(Nickname.CONTENT_ITEM_TYPE)
						&& this.isFectch(fectchColumns, "nickname")) {

					contact.put("nickname",
							c.getString(c.getColumnIndex(Nickname.NAME)));
				} else if (mimetype.equals(Event.CONTENT_ITEM_TYPE)) {
					// Only birthday events are read; other Event rows are ignored.
					if (Event.TYPE_BIRTHDAY == c.getInt(c
							.getColumnIndex(Event.TYPE))) {
						if (this.isFectch(fectchColumns, birthdayKey)) {
							contact.put(
									birthdayKey,
									c.getString(c
											.getColumnIndex(Event.START_DATE)));
						}
					}

				}
			} catch (JSONException e) {
				// A JSONException while building this row is logged and the rest of the row
				// skipped; oldContactId still advances below, so grouping carries on.
				logger.writeException("ContactAccessorSdk5", e);
			}

			oldContactId = contactId;
			newContact = false;

		}
		// size 0 means no limit, so it is raised past readCnt to let the final contact through the
		// check below.
		if (size == 0) {
			size = readCnt + 1;
		}

		try {

			// The last contact never sees a following row, so it is flushed here. The id test
			// keeps out an object that received no row, as when skipping used up the whole cursor.
			if (readCnt < size
					&& !JSONHelper.getJsonString(contact, "id").equals("")) {

				if (phoneNums.length() > 0) {
					contact.put("phoneNums", phoneNums);
				}
				if (addresses.length() > 0) {
					contact.put("addresses", addresses);
				}
				if (emails.length() > 0) {
					contact.put("emails", emails);
				}
				if (websites.length() > 0) {
					contact.put("urls", websites);
				}
				if (orgs.length() > 0) {
					contact.put("orgs", orgs);
				}

				if (ims.length() > 0) {
					contact.put("ims", ims);
				}

				if (photos.length() > 0) {
					contact.put("photos", photos);
				}

				contacts.put(contact);

			}

		} catch (JSONException e1) {
			logger.writeException("ContactAccessorSdk5", e1);
		}

		return contacts;

	}

	/**
	 * Builds a names object from the current StructuredName row. "value" joins prefix, given,
	 * middle and family name and suffix with no separator, so "Dr.", "Given" and "Family" give
	 * "Dr.GivenFamily". Given, middle and family names pass through JSONHelper.replaceJsonString
	 * before joining, and only givenName keeps that replaced text in its own field. On
	 * JSONException the partly filled object is returned.
	 */
	private JSONObject fetchName(Cursor c) {
		JSONObject r = new JSONObject();

		try {

			String familyName = c.getString(c
					.getColumnIndex(StructuredName.FAMILY_NAME));
			String givenName = c.getString(c
					.getColumnIndex(StructuredName.GIVEN_NAME));
			String middleName = c.getString(c
					.getColumnIndex(StructuredName.MIDDLE_NAME));
			String honorificPrefix = c.getString(c
					.getColumnIndex(StructuredName.PREFIX));
			String honorificSuffix = c.getString(c
					.getColumnIndex(StructuredName.SUFFIX));

			StringBuffer fullName = new StringBuffer("");
			if (honorificPrefix != null) {
				fullName.append(honorificPrefix);
			}
			if (givenName != null) {
				givenName = JSONHelper.replaceJsonString(givenName);
				fullName.append(givenName);
			}

			if (middleName != null) {
				fullName.append(JSONHelper.replaceJsonString(middleName));
			}

			if (familyName != null) {
				fullName.append(JSONHelper.replaceJsonString(familyName));
			}

			if (honorificSuffix != null) {
				fullName.append(honorificSuffix);
			}

			r.put("familyName", familyName);
			r.put("givenName", givenName);
			r.put("middleName", middleName);
			r.put("prefix", honorificPrefix);
			r.put("suffix", honorificSuffix);
			r.put("value", fullName);

		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * Every column is copied even when null; "value" and "street" pass through
	 * JSONHelper.replaceJsonString, and "pref" is written as false for each address.
	 */
	private JSONObject fetchAddress(Cursor c) {
		JSONObject r = new JSONObject();

		try {
			r.put("id", c.getString(c.getColumnIndex(StructuredPostal._ID)));
			r.put("type", getAddressType(c.getInt(c
					.getColumnIndex(StructuredPostal.TYPE))));
			r.put("value",
					JSONHelper.replaceJsonString(c.getString(c
							.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS))));
			r.put("street",
					JSONHelper.replaceJsonString(c.getString(c
							.getColumnIndex(StructuredPostal.STREET))));
			r.put("city",
					c.getString(c.getColumnIndex(StructuredPostal.CITY)));
			r.put("region",
					c.getString(c.getColumnIndex(StructuredPostal.REGION)));
			r.put("postCode",
					c.getString(c.getColumnIndex(StructuredPostal.POSTCODE)));
			r.put("country",
					c.getString(c.getColumnIndex(StructuredPostal.COUNTRY)));
			r.put("pref", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Each phone carries its Data _id as "id", which update later uses to target that row, and its
	 * integer type converted back to a label.
	 */
	private JSONObject fetchPhoneNums(Cursor c) {
		JSONObject r = new JSONObject();

		try {
			r.put("id", c.getString(c.getColumnIndex(Phone._ID)));
			r.put("value", c.getString(c.getColumnIndex(Phone.NUMBER)));
			r.put("type", getPhoneType(c.getInt(c
					.getColumnIndex(Phone.TYPE))));
			r.put("pref", false);

		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * Same shape as fetchPhoneNums, with the type labelled by getContactType.
	 */
	private JSONObject fetchEmail(Cursor c) {
		JSONObject r = new JSONObject();

		try {
			r.put("id", c.getString(c.getColumnIndex(Email._ID)));
			r.put("value", c.getString(c.getColumnIndex(Email.DATA)));
			r.put("type", getContactType(c.getInt(c
					.getColumnIndex(Email.TYPE))));
			r.put("pref", false);
		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * The type is read through Phone.TYPE, the same Data column as Im.TYPE, and labelled with the
	 * Email-based mapping.
	 */
	private JSONObject fetchIm(Cursor c) {
		JSONObject r = new JSONObject();

		try {
			r.put("id", c.getString(c.getColumnIndex(Im._ID)));
			r.put("value", c.getString(c.getColumnIndex(Im.DATA)));
			r.put("type", getContactType(c.getInt(c
					.getColumnIndex(Phone.TYPE))));
			r.put("pref", false);
		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * Same shape as fetchEmail for Website rows.
	 */
	private JSONObject fetchWebSite(Cursor c) {
		JSONObject r = new JSONObject();

		try {
			r.put("id", c.getString(c.getColumnIndex(Website._ID)));
			r.put("value", c.getString(c.getColumnIndex(Website.DATA)));
			r.put("type", getContactType(c.getInt(c
					.getColumnIndex(Website.TYPE))));
			r.put("pref", false);
		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * "value" is the contact's photo sub-URI, built by appending the numeric contact id and the
	 * photo directory to the Contacts content URI; "type" is fixed to "url".
	 */
	private JSONObject fetchPhoto(Cursor c, String contactId) {
		JSONObject r = new JSONObject();

		try {
			r.put("id", c.getString(c.getColumnIndex(Photo._ID)));
			r.put("type", "url");
			r.put("pref", false);
			r.put("value", Uri
					.withAppendedPath(
							ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI,
									new Long(contactId).longValue()),
							ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
					.toString());

		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * "company" and "value" both read Organization.DATA, the column insertOrg and updateOrg fill,
	 * so the two fields hold the same text.
	 */
	private JSONObject fetchOrgs(Cursor c) {
		JSONObject r = new JSONObject();

		try {

			r.put("id", c.getString(c.getColumnIndex(Organization._ID)));
			r.put("type", getOrgType(c.getInt(c
					.getColumnIndex(Organization.TYPE))));
			r.put("pref", false);
			r.put("dept",
					c.getString(c.getColumnIndex(Organization.DEPARTMENT)));
			r.put("company", c.getString(c.getColumnIndex(Organization.DATA)));
			r.put("title", c.getString(c.getColumnIndex(Organization.TITLE)));
			r.put("value", c.getString(c.getColumnIndex(Organization.DATA)));

		} catch (JSONException e) {
		}
		return r;
	}

	/**
	 * Compares case-insensitively; null or any label other than work, other and custom maps to
	 * TYPE_OTHER.
	 */
	private int getOrgType(String strType) {

		if (strType != null) {
			if ("work".equals(strType.toLowerCase()))
				return Organization.TYPE_WORK;
			else if ("other".equals(strType.toLowerCase()))
				return Organization.TYPE_OTHER;
			else if ("custom".equals(strType.toLowerCase()))
				return Organization.TYPE_CUSTOM;
		}

		return Organization.TYPE_OTHER;
	}

	/**
	 * Reverse of the label mapping; a constant with no case, including any type the provider holds
	 * beyond these three, reads as "other".
	 */
	private String getOrgType(int intType) {
		String strType;
		switch (intType) {
		case Organization.TYPE_CUSTOM:
			strType = "custom";
			break;
		case Organization.TYPE_WORK:
			strType = "work";
			break;
		case Organization.TYPE_OTHER:
		default:
			strType = "other";
			break;
		}
		return strType;
	}

	/**
	 * 取得連絡人的電話種類
	 */
	private int getPhoneType(String strType) {

		// Labels compare case-insensitively. "fax" is accepted for fax_work and "tty_ttd" for
		// tty_tdd, so those labels read back as "fax_work" and "tty_tdd"; any other unrecognised
		// label becomes TYPE_OTHER.
		if ("home".equals(strType.toLowerCase()))
			return Phone.TYPE_HOME;
		else if ("mobile".equals(strType.toLowerCase()))
			return Phone.TYPE_MOBILE;
		else if ("work".equals(strType.toLowerCase()))
			return Phone.TYPE_WORK;
		else if ("fax_work".equals(strType.toLowerCase()))
			return Phone.TYPE_FAX_WORK;
		else if ("fax_home".equals(strType.toLowerCase()))
			return Phone.TYPE_FAX_HOME;
		else if ("fax".equals(strType.toLowerCase()))
			return Phone.TYPE_FAX_WORK;
		else if ("pager".equals(strType.toLowerCase()))
			return Phone.TYPE_PAGER;
		else if ("other".equals(strType.toLowerCase()))
			return Phone.TYPE_OTHER;
		else if ("car".equals(strType.toLowerCase()))
			return Phone.TYPE_CAR;
		else if ("company_main".equals(strType.toLowerCase()))
			return Phone.TYPE_COMPANY_MAIN;
		else if ("isdn".equals(strType.toLowerCase()))
			return Phone.TYPE_ISDN;
		else if ("main".equals(strType.toLowerCase()))
			return Phone.TYPE_MAIN;
		else if ("fax_other".equals(strType.toLowerCase()))
			return Phone.TYPE_OTHER_FAX;
		else if ("radio".equals(strType.toLowerCase()))
			return Phone.TYPE_RADIO;
		else if ("telex".equals(strType.toLowerCase()))
			return Phone.TYPE_TELEX;
		else if ("work_mobile".equals(strType.toLowerCase()))
			return Phone.TYPE_WORK_MOBILE;
		else if ("work_pager".equals(strType.toLowerCase()))
			return Phone.TYPE_WORK_PAGER;
		else if ("assistant".equals(strType.toLowerCase()))
			return Phone.TYPE_ASSISTANT;
		else if ("mms".equals(strType.toLowerCase()))
			return Phone.TYPE_MMS;
		else if ("callback".equals(strType.toLowerCase()))
			return Phone.TYPE_CALLBACK;
		else if ("tty_tdd".equals(strType.toLowerCase())
				|| "tty_ttd".equals(strType.toLowerCase()))
			return Phone.TYPE_TTY_TDD;
		else if ("custom".equals(strType.toLowerCase()))
			return Phone.TYPE_CUSTOM;
		else
			return Phone.TYPE_OTHER;
	}

	/**
	 * A constant with a case gets its lower-case label; every other value, TYPE_OTHER included,
	 * reads as "other".
	 */
	private String getPhoneType(int intType) {
		String strType;
		switch (intType) {
		case Phone.TYPE_CUSTOM:
			strType = "custom";
			break;
		case Phone.TYPE_HOME:
			strType = "home";
			break;
		case Phone.TYPE_MOBILE:
			strType = "mobile";
			break;
		case Phone.TYPE_WORK:
			strType = "work";
			break;
		case Phone.TYPE_FAX_WORK:
			strType = "fax_work";
			break;
		case Phone.TYPE_FAX_HOME:
			strType = "fax_home";
			break;
		case Phone.TYPE_PAGER:
			strType = "pager";
			break;
		case Phone.TYPE_CALLBACK:
			strType = "callback";
			break;
		case Phone.TYPE_CAR:
			strType = "car";
			break;
		case Phone.TYPE_COMPANY_MAIN:
			strType = "company_main";
			break;
		case Phone.TYPE_ISDN:
			strType = "isdn";
			break;
		case Phone.TYPE_OTHER_FAX:
			strType = "fax_other";
			break;
		case Phone.TYPE_RADIO:
			strType = "radio";
			break;
		case Phone.TYPE_TELEX:
			strType = "telex";
			break;
		case Phone.TYPE_TTY_TDD:
			strType = "tty_tdd";
			break;
		case Phone.TYPE_WORK_MOBILE:
			strType = "work_mobile";
			break;
		case Phone.TYPE_WORK_PAGER:
			strType = "work_pager";
			break;
		case Phone.TYPE_ASSISTANT:
			strType = "assistant";
			break;
		case Phone.TYPE_MMS:
			strType = "mms";
			break;
		case Phone.TYPE_OTHER:
		default:
			strType = "other";
			break;
		}
		return strType;
	}

	/**
	 * Shared mapping for emails, IMs and websites, using the Email type constants for all three;
	 * home, work, other, mobile and custom are recognised case-insensitively, and null or anything
	 * else becomes TYPE_OTHER.
	 */
	private int getContactType(String strType) {

		if (strType != null) {
			if ("home".equals(strType.toLowerCase()))
				return Email.TYPE_HOME;
			else if ("work".equals(strType.toLowerCase()))
				return Email.TYPE_WORK;
			else if ("other".equals(strType.toLowerCase()))
				return Email.TYPE_OTHER;
			else if ("mobile".equals(strType.toLowerCase()))
				return Email.TYPE_MOBILE;
			else if ("custom".equals(strType.toLowerCase())) // user defined
																// type
				return Email.TYPE_CUSTOM;
		}

		return Email.TYPE_OTHER;
	}

	/**
	 * Reverse of the shared mapping; values without a case read as "other".
	 */
	private String getContactType(int intType) {
		String strType;
		switch (intType) {
		case Email.TYPE_CUSTOM:
			strType = "custom";
			break;
		case Email.TYPE_HOME:
			strType = "home";
			break;
		case Email.TYPE_WORK:
			strType = "work";
			break;
		case Email.TYPE_MOBILE:
			strType = "mobile";
			break;
		case Email.TYPE_OTHER:
		default:
			strType = "other";
			break;
		}
		return strType;
	}

	/**
	 * Compares case-insensitively; null or unknown labels become TYPE_OTHER.
	 */
	private int getAddressType(String strType) {

		if (strType != null) {
			if ("work".equals(strType.toLowerCase()))
				return StructuredPostal.TYPE_WORK;
			else if ("other".equals(strType.toLowerCase()))
				return StructuredPostal.TYPE_OTHER;
			else if ("home".equals(strType.toLowerCase()))
				return StructuredPostal.TYPE_HOME;
			else if ("custom".equals(strType.toLowerCase()))
				return StructuredPostal.TYPE_CUSTOM;
		}

		return StructuredPostal.TYPE_OTHER;
	}

	/**
	 * Reverse of the address mapping; values without a case read as "other".
	 */
	private String getAddressType(int intType) {
		String strType;
		switch (intType) {
		case StructuredPostal.TYPE_CUSTOM:
			strType = "custom";
			break;
		case StructuredPostal.TYPE_HOME:
			strType = "home";
			break;
		case StructuredPostal.TYPE_WORK:
			strType = "work";
			break;
		case StructuredPostal.TYPE_OTHER:
		default:
			strType = "other";
			break;
		}
		return strType;
	}

}
