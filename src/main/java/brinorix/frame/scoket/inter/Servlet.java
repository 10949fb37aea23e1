package brinorix.frame.scoket.inter;

/**
 * 业务接口
 * 
 */
public interface Servlet {
	/**
	 * 获取服务
	 * 
	 * @return 服务
	 */
	public abstract Object getService();

	/**
	 * 设置服务
	 * 
	 * @param service
	 *            服务
	 */
	public abstract void setService(Object service);

	/**
	 * 获取会话
	 * 
	 * @return 会话
	 */
	public abstract Session getSession();

	/**
	 * 设置会话
	 * 
	 * @param session
	 *            会话
	 */
	public abstract void setSession(Session session);

	/**
	 * 获取数据
	 * 
	 * @return 数据
	 */
	public abstract byte[] getData();

	/**
	 * 设置数据
	 * 
	 * @param data
	 *            数据
	 */
	public abstract void setData(byte[] data);

	/**
	 * 获取转发状态
	 * 
	 * @return 转发状态
	 */
	public abstract boolean isForward();

	/**
	 * 设置转发状态
	 * 
	 * @param forward
	 *            转发状态
	 */
	public abstract void setForward(boolean forward);
}
