package brinorix.frame.cache.mongodb;

import brinorix.frame.cache.inter.Cache;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.exception.CacheException;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this is the implement of Mongodb to rules. <br/>
 * each table is a collection, and the document id is "table-key" with the
 * table name in lower case.<br/>
 */
public class MongodbCache implements Cache {

    private MongodbPool pool = null;

    public MongodbCache(CachePool pool) {

	// A pool of any other kind leaves this.pool null, and then every method returns null or false.
	if (pool != null && pool instanceof MongodbPool) {
	    this.pool = (MongodbPool) pool;
	}
    }

    /**
     * nothing to release here.
     * 
     * @throws CacheException
     */
    @Override
    public void close() throws CacheException {
    }

    /**
     * get the object among the according to the table name and the unique key
     * of it, if not, the null value will return. the table name and the key
     * will not be null.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public String getString(String table, String key) throws CacheException {

	if (pool == null || table == null || key == null) {
	    return null;
	}

	DB db = null;
	String value = null;

	try {

	    db = pool.getConnection();
	    // A pool that was never initialized hands out no database; that reads as a miss, not an
	    // error.
	    if (db == null) {
		return null;
	    }

	    // The id is the lower-cased table name, a dash and the key, e.g. table "User" and key "7"
	    // give "user-7", stored in collection "User".
	    String id = table.toLowerCase() + "-" + key;
	    DBCollection coll = db.getCollection(table);
	    // get the key
	    DBObject object = coll.findOne(new BasicDBObject("_id", id));
	    if (object == null) {
		return null;
	    }

	    value = ((BasicDBObject) object).getString("value");

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    // Runs on every path, including the early null returns inside the try, so each
	    // requestStart is paired with requestDone.
	    pool.closeConnection(db);
	}

	return value;
    }

    /**
     * according to the table and key, the map of it will return. The table and
     * key cannot be null value. if its value is null then the null value will
     * be returned.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public JSONObject getMap(String table, String key) throws CacheException {

	if (pool == null || table == null || key == null) {
	    return null;
	}

	DB db = null;
	JSONObject obj = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return null;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    DBCollection coll = db.getCollection(table);
	    // get the key
	    DBObject object = coll.findOne(new BasicDBObject("_id", id));
	    if (object == null) {
		return null;
	    }

	    // Every field of the document is copied, including "_id", so the map always holds the id
	    // beside the stored fields.
	    Set<String> set = object.keySet();
	    Iterator iter = set.iterator();
	    // The result stays null when the document has no fields, so an empty map is never
	    // returned.
	    if (iter.hasNext()) {
		obj = new JSONObject();
	    }

	    while (iter.hasNext()) {

		String keys = (String) iter.next();
		obj.put(keys, object.get(keys));
	    }

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return obj;
    }

    /**
     * get the list of the related key of the table by now. if the related one
     * cannot find, then the null value will return.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public JSONArray getList(String table, String key) throws CacheException {

	if (pool == null || table == null || key == null) {
	    return null;
	}

	DB db = null;
	JSONArray obj = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return null;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    DBCollection coll = db.getCollection(table);
	    // get the key
	    DBObject object = coll.findOne(new BasicDBObject("_id", id));
	    if (object == null) {
		return null;
	    }

	    String value = ((BasicDBObject) object).getString("value");
	    // An empty stored string counts as a miss rather than as an empty list.
	    if (value == null || value.equals("")) {
		return null;
	    }

	    // The value was written as JSON text by setList, so malformed text surfaces as a
	    // CacheException.
	    obj = new JSONArray(value);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return obj;
    }

    /**
     * get the object of binary by now. the table name and the key will not be
     * null.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public byte[] getBinary(String table, String key) throws CacheException {

	if (pool == null || table == null || key == null) {
	    return null;
	}

	DB db = null;
	byte[] value = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return null;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    DBCollection coll = db.getCollection(table);
	    // get the key
	    DBObject object = coll.findOne(new BasicDBObject("_id", id));
	    if (object == null) {
		return null;
	    }

	    // The value must have been stored as a byte array; a document written by setString makes
	    // this cast fail with a CacheException.
	    value = (byte[]) object.get("value");

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return value;
    }

    /**
     * set the value of object in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean setString(String table, String key, String value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("_id", id);
	    doc.put("value", value);

	    DBCollection coll = db.getCollection(table);
	    // Remove then insert replaces the whole document; the two steps are not atomic, so a
	    // reader in between can see no value.
	    coll.remove(new BasicDBObject("_id", id));

	    coll.insert(new DBObject[] { doc });
	    // This changes the collection's write concern only after the insert, so it applies to
	    // later writes, not to this one.
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * set the map value in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @throws CacheException
     */
    @Override
    public boolean setMap(String table, String key, JSONObject value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    Iterator<String> it = value.keys();
	    // An empty map writes nothing and returns false, leaving any existing entry untouched.
	    if (!it.hasNext()) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("_id", id);

	    while (it.hasNext()) {
		String k = it.next();
		// Every value is stored as its string form, so numbers and nested objects read back as
		// strings.
		String v = value.getString(k);
		doc.put(k, v);
	    }

	    DBCollection coll = db.getCollection(table);
	    coll.remove(new BasicDBObject("_id", id));

	    coll.insert(new DBObject[] { doc });
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * set the list value in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @throws CacheException
     */
    @Override
    public boolean setList(String table, String key, JSONArray value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("_id", id);
	    // The list is kept as JSON text in one field, which getList parses back.
	    doc.put("value", value.toString());

	    DBCollection coll = db.getCollection(table);
	    coll.remove(new BasicDBObject("_id", id));
	    coll.insert(new DBObject[] { doc });
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * not supported by mongodb, always returns false.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean setSet(String table, String key, String value)
	    throws CacheException {
	return false;
    }

    /**
     * not supported by mongodb, always returns false.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean setSet(String table, String key, JSONArray value)
	    throws CacheException {
	return false;
    }

    /**
     * set the object of binary at key of table in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean setBinary(String table, String key, byte[] value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("_id", id);
	    doc.put("value", value);

	    DBCollection coll = db.getCollection(table);
	    coll.remove(new BasicDBObject("_id", id));

	    coll.insert(new DBObject[] { doc });
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * update value by the table key;
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean updateString(String table, String key, String value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    // $set
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("value", value);

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject query = new BasicDBObject();
	    query.put("_id", id);

	    DBCollection coll = db.getCollection(table);
	    // No upsert is requested, so updating a missing key changes nothing yet still returns
	    // true.
	    coll.update(query, new BasicDBObject("$set", doc));
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * update the map of the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean updateMap(String table, String key, JSONObject value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    Iterator<String> it = value.keys();
	    if (!it.hasNext()) {
		return false;
	    }

	    // $set
	    BasicDBObject doc = new BasicDBObject();
	    while (it.hasNext()) {
		String k = it.next();
		String v = value.getString(k);
		doc.put(k, v);
	    }

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject query = new BasicDBObject();
	    query.put("_id", id);

	    DBCollection coll = db.getCollection(table);
	    // Only the given fields are overwritten; other fields of the document are kept.
	    coll.update(query, new BasicDBObject("$set", doc));
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * not supported by mongodb, always returns false.
     * 
     * @param table
     * @param key
     * @param field
     * @return
     * @throws CacheException
     */
    @Override
    public boolean delMap(String table, String key, JSONArray field)
	    throws CacheException {
	return false;
    }

    /**
     * update the list value by table key;
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean updateList(String table, String key, JSONArray value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    // $set
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("value", value.toString());

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject query = new BasicDBObject();
	    query.put("_id", id);

	    DBCollection coll = db.getCollection(table);
	    coll.update(query, new BasicDBObject("$set", doc));
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * not supported by mongodb, always returns false.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean updateSet(String table, String key, String value)
	    throws CacheException {

	return false;
    }

    /**
     * not supported by mongodb, always returns false.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean delSet(String table, String key, JSONArray value)
	    throws CacheException {

	return false;
    }

    /**
     * replace the object of binary at key of table in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    @Override
    public boolean updateBinary(String table, String key, byte[] value)
	    throws CacheException {

	if (pool == null || table == null || key == null || value == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    BasicDBObject doc = new BasicDBObject();
	    doc.put("_id", id);
	    doc.put("value", value);

	    DBCollection coll = db.getCollection(table);
	    // Unlike the other update methods this replaces the whole document, so a missing key is
	    // created.
	    coll.remove(new BasicDBObject("_id", id));

	    coll.insert(new DBObject[] { doc });
	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * delete the key by the table and key.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public boolean del(String table, String key) throws CacheException {

	if (pool == null || table == null || key == null) {
	    return false;
	}

	DB db = null;

	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    DBCollection coll = db.getCollection(table);
	    // Returns true whether or not a document matched the id.
	    coll.remove(new BasicDBObject("_id", id));

	    coll.setWriteConcern(WriteConcern.SAFE);

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	return true;
    }

    /**
     * exist the value of the table key.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public boolean exists(String table, String key) throws CacheException {

	if (pool == null || table == null || key == null) {
	    return false;
	}

	DB db = null;
	DBObject object = null;
	try {

	    db = pool.getConnection();
	    if (db == null) {
		return false;
	    }

	    String id = table.toLowerCase() + "-" + key;
	    DBCollection coll = db.getCollection(table);
	    // get the key
	    object = coll.findOne(new BasicDBObject("_id", id));

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {
	    pool.closeConnection(db);
	}

	// The check runs after the connection is returned, so an absent document and a found one both
	// release it.
	if (object == null) {
	    return false;
	}

	return true;
    }

    /**
     * not supported by mongodb, always returns null.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    @Override
    public JSONArray getSet(String table, String key) throws CacheException {
	return null;
    }
}
