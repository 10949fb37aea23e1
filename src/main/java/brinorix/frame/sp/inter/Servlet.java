package brinorix.frame.sp.inter;

/**
 * @info		Service Process Servlet
 * @interface	Servlet
 */
public interface Servlet
{
	/**
	 * @info	setServlet
	 * @param	(String name)
	 * @return	void
	 */
	public void setName(String name);

	/**
	 * @info	getServlet
	 * @param	()
	 * @return	String
	 */
	public String getName();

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
}
