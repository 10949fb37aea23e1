/*
 * Holds a data object and a servlet AsyncContext so that a Runnable can carry both to whatever
 * thread runs it. Here run is empty and the Servlet methods are no-ops that return null; the name
 * and service are not stored.
 */
package brinorix.frame.sp.servlet;

import brinorix.frame.sp.inter.Servlet;

import javax.servlet.AsyncContext;

public class AsyncContextServlet implements Runnable, Servlet
{
	protected Object data = null;
	protected AsyncContext context = null;

	public AsyncContextServlet(Object data, AsyncContext context)
	{
		this.data = data;
		this.context = context;
	}

	public void run()
	{
	}

	public void setName(String name)
	{
	}

	public String getName()
	{
		return null;
	}

	public Object getService()
	{
		return null;
	}

	public void setService(Object service)
	{
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public AsyncContext getAsyncCtx()
	{
		return context;
	}

	public void setAsyncCtx(AsyncContext asyncCtx)
	{
		this.context = asyncCtx;
	}
}
