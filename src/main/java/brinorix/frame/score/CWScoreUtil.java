package brinorix.frame.score;

/** <pre>
 * 积分计算
 * (1) 有效分析 : 行驶里程大于或等于 500 或 行车时长大于或等于 60
 * 
 * (2) 各速度档按次数扣分 : 第一档 3 分  	第二档 6 分  	第三档 12 分
 * 
 * (3) 轮胎、急加速、急减速、急转弯 按等差数列累计扣分 , 达到最大次数扣满分
 * </pre>
 */

public class CWScoreUtil {
	
	/**
	 * 最低分
	 */
	private static double MIN_SCORE = 1D;
	
	/**
	 * 最高分
	 */
	private static double MAX_SCORE = 100D;
	
	/**
	 *  速度 第一档 积分
	 */
	private static int SPEED0_SCORE = 3;
	
	/**
	 *  速度 第二档 积分
	 */
	private static int SPEED1_SCORE = 6;
	
	/**
	 * 速度 第三档 积分
	 */
	private static int SPEED2_SCORE = 12;
	
	/**
	 * 急加速 起始 积分 
	 */
	private static double ACCE_FIRST = 2D;
	
	/**
	 * 急加速 最大 次数
	 */
	private static int ACCE_MAX = 20;
	
	/**
	 * 急减速 起始 积分 
	 */
	private static double DECE_FIRST = 4D;
	
	/**
	 * 急减速 最大 次数
	 */
	private static int DECE_MAX = 10;
	
	/**
	 * 急转弯 起始 积分 
	 */
	private static double TURN_FIRST = 2D;
	
	/**
	 * 急转弯 最大 次数
	 */
	private static int TURN_MAX = 20;
	
	
	/**
	 * 轮胎 起始 积分 
	 */
	private static double TIRE_FIRST = 10D;
	
	/**
	 * 轮胎 最大 次数
	 */
	private static int TIRE_MAX = 8;
	
	/**
	 * 判断总分是否有效
	 */
	public static boolean valid( double mileage , long driver ) {
		// Either threshold alone makes the score valid.
		if( mileage >= 500D ) {
			return true;
		}
		if( driver >= 60L ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 积分公式
	 */
	public static double score( 
			int acce , int dece , int turn , int tire , int[] speed , double mileage , long driver  )
	{
		double score = MAX_SCORE;
		
		int total = 0 ;
		
		// Speed tiers count only when exactly three values are given. Otherwise they are skipped.
		if( speed != null && speed.length == 3 ) {
			
			total += speed[0];
			total += speed[1];
			total += speed[2];

			score -= SPEED0_SCORE * speed[0] ;
			score -= SPEED1_SCORE * speed[1] ;
			score -= SPEED2_SCORE * speed[2] ;
		}
		
		if(tire>0){
			total += tire;
			score -= count( TIRE_FIRST, TIRE_MAX, tire);
		}
		
		if( acce > 0 ){
			total += acce;
			score -= count( ACCE_FIRST, ACCE_MAX, acce);
		}
		
		if( dece > 0 ){
			total += dece;
			score -= count( DECE_FIRST, DECE_MAX, dece );
		}
		
		if( turn > 0 ){
			total += turn;
			score -= count( TURN_FIRST, TURN_MAX, turn );
		}
		
		// Deductions can push the score below zero, so it is floored at MIN_SCORE.
		if( score <= MIN_SCORE ){
			score = MIN_SCORE;
        } else if( score > MAX_SCORE ) {
			score = MAX_SCORE;
        } else {
        	// Truncates toward zero to two decimals rather than rounding, e.g. 87.456 becomes
        	// 87.45.
        	score = ( (long) ( score*100D )  ) / 100D  ;
        }
		
		return score;
	}
	
	/**
	 * 等差公式
	 */
	private static double count( double first , int max, int number ){
		if( number <= 0 ){
			return 0;
		} else if( number >= max ) {
			return MAX_SCORE;
		} else {
			// The step d is chosen so the first max deductions sum to exactly MAX_SCORE. For
			// acceleration, d = 2*(100-40)/380 ≈ 0.316, so 5 events deduct 10 + 3.16 = 13.16.
			double d = 2D * ( MAX_SCORE - first * max ) / (max * max - max);
			double score = first * number + number * ( number - 1 ) * d / 2D ;
			if( score > MAX_SCORE || score < 0D ) {
				score = MAX_SCORE;
			}
			return score;
		}
	}
	
}
