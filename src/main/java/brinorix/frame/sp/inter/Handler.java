package brinorix.frame.sp.inter;

/**
 * @info		Service Process Handler
 * @interface	Handler
 */
public interface Handler
{
	/**
	 * @info	GetServiceObject
	 * @param	()
	 * @return	Object
	 */
	public Object getService();

	/**
	 * @info	SetServiceObject
	 * @param	(Object service)
	 * @return	void
	 */
	public void setService(Object service);

	/**
	 * @info	setHandler
	 * @param	(String name)
	 * @return	void
	 */
	public void setName(String name);

	/**
	 * @info	getHandler
	 * @param	()
	 * @return	String
	 */
	public String getName();

	/**
	 * @info	setPoolSize
	 * @param	(int poolSize)
	 * @return	void
	 */
	public void setPoolSize(int poolSize);

	/**
	 * @info	getPoolSize
	 * @param	()
	 * @return	int
	 */
	public int getPoolSize();

	/**
	 * @info	Init
	 * @param	()
	 * @return	void
	 */
	public void init();

	/**
	 * @info	Close
	 * @param	()
	 * @return	void
	 */
	public void close();
}
