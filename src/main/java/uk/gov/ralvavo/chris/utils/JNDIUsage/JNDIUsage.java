package uk.gov.ralvavo.chris.utils.JNDIUsage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * Centralised way of Creating InitialContext and Dataasources.
 */
public class JNDIUsage {

	private static String JNDI_FACTORY="weblogic.jndi.WLInitialContextFactory";
	private final static String DEFAULT_IP="default_ip";

	/**
	 * Built eagerly. All the caches are static, so every caller of getInstance shares the same
	 * contexts, data sources and narrowed objects.
	 */
	private static JNDIUsage mJNDIUsage=new JNDIUsage();

	/** Cache for InitialContext(s) that have been previous created. */
	private static Map<String,InitialContext> mInitialContexts=Collections.synchronizedMap( new HashMap<String,InitialContext>() );

	/** Cache for Datasource(s) that have been previous created, keyed by context and name. */
	private static Map<List<Object>,javax.sql.DataSource> mDataSources=Collections.synchronizedMap( new HashMap<List<Object>,javax.sql.DataSource>() );

	/** Cache for Objects that have been previously narrowed, keyed by reference and target class. */
	private static Map<List<Object>,Object> mNarrowedObjects=Collections.synchronizedMap( new HashMap<List<Object>,Object>() );

	public static JNDIUsage instance;

	private JNDIUsage() {

	}// JNDIUsage

	/**
	 * Gets the instance of JNDIUsage
	 * @return The instance of JNDIUsage
	 */
	public static JNDIUsage getInstance() {
		return mJNDIUsage;
	}// getInstance

	/**
	 * Narrow the supplied object, caching the result by the reference and the target class.
	 *
	 * @return the narrowed object
	 * @throws JNDIUsageException
	 */
	public Object narrow(Object ref, Class c) {
		if (ref==null||c==null)
			throw new JNDIUsageException("The required params were incorrect: [ref= "+ref+", class="+c+" ]", null);
		// The cache key is the reference itself with the target class, so only an equal reference
		// gets back the object narrowed before.
		if (mNarrowedObjects.containsKey(Arrays.asList(ref, c)))
			return mNarrowedObjects.get(Arrays.asList(ref, c));
		try {
			// Any failure here, including a ClassCastException, is rethrown wrapped in
			// JNDIUsageException.
			Object obj=PortableRemoteObject.narrow(ref, c);
			mNarrowedObjects.put(Arrays.asList(ref, c), obj);
			return obj;
		}
		catch (Exception e) {
			throw new JNDIUsageException("narrow: Could not narrow:", e);
		}
	}// narrow

	/**
	 * Allow the management of the InitialContext to be cached.
	 *
	 * @param pUrl
	 * @return reference to the desired InitialContext object
	 */
	public Context getInitialContext(String pUrl) {
		return getCachedInitialContext(pUrl);
	}// getInitialContext

	private javax.sql.DataSource getDataSource(String pUrl, String pDatasourceName) {
		Context ctx=getInitialContext(pUrl);
		return getCachedDataSource(ctx, pDatasourceName);
	}// getDataSource

	/**
	 * The caller owns the returned connection and is responsible for closing it.
	 */
	public Connection getConnection(String pUrl, String pDatasourceName) {
		javax.sql.DataSource datasource=getDataSource(pUrl, pDatasourceName);
		Connection conn=null;
		try {
			conn=datasource.getConnection();
		}
		catch (SQLException sqle) {
			throw new JNDIUsageException("getConnection: Failed to get connection: sql Exception:", sqle);
		}
		return conn;
	}// getConnection

	/**
	 * Looks up the named DataSource, caching it by context and name.
	 *
	 * @param ctx
	 * @param pDatasourceName
	 * @return Reference to the javax.sql.DataSource.
	 */
	private static javax.sql.DataSource getCachedDataSource(Context ctx, String pDatasourceName) {
		// Data sources are cached by context and name. Contexts are cached by url, so a name found
		// through one url is not returned for another.
		if (mDataSources.containsKey(Arrays.asList(ctx, pDatasourceName)))
			return mDataSources.get(Arrays.asList(ctx, pDatasourceName));

		javax.sql.DataSource ds=null;
		try {
			// A bound object that is not a DataSource raises ClassCastException, which is not
			// wrapped.
			ds=(javax.sql.DataSource)ctx.lookup(pDatasourceName);
			mDataSources.put(Arrays.asList(ctx, pDatasourceName), ds);
		}
		catch (NamingException ne) {
			throw new JNDIUsageException("The Data source:"+pDatasourceName+" could not be found ", ne);
		}
		return ds;

	}// getCachedDataSource

	/**
	 *
	 * @param pUrl
	 * @return Instance of Context.
	 */
	private static Context getCachedInitialContext(String pUrl) {
		String url=pUrl;
		// A null or blank url maps to the DEFAULT_IP key, so all such calls share one context.
		if (url==null||url.trim().length()==0)
			url=DEFAULT_IP;
		if (mInitialContexts.containsKey(url)) {
			return mInitialContexts.get(url);
		}
		else
			return getInitialContextAddToCache(url);
	}// getCachedInitialContext

	/**
	 * Creates a new InitialContext for the given url and adds it to the cache.
	 * The default url creates a context without any environment.
	 *
	 * @param pUrl
	 */
	private static InitialContext getInitialContextAddToCache(String pUrl) {

		Hashtable<String,String> env=new Hashtable<String,String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
		InitialContext iCtx=null;
		try {
			// The default key builds an InitialContext with no environment. The factory put above
			// is ignored on that path, and the runtime's own JNDI settings apply instead.
			if (!pUrl.equals(DEFAULT_IP)) {
				env.put(Context.PROVIDER_URL, pUrl);
				iCtx=new InitialContext(env);
				mInitialContexts.put(pUrl, iCtx);
			}
			else {
				iCtx=new InitialContext();
				mInitialContexts.put(pUrl, iCtx);
			}
		}
		catch (NamingException e) {
			throw new JNDIUsageException("getInitialContextIntoCache: Failed to get context", e);
		}
		return iCtx;
	}// getInitialContextAddToCache

	/**
	 * Performs a lookup of a given JNDI
	 * @param ctx The context to use for the look up
	 * @param name The JNDI to resolve
	 * @return The object bound to the name
	 */
	public static Object lookup(Context ctx, String name) {
		try {
			// Unlike data sources, lookups made here are never cached.
			return ctx.lookup(name);
		}
		catch (NamingException e) {
			throw new JNDIUsageException(name+"Could not lookup:"+name, e);
		}
	}// lookup

}
