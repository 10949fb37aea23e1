/*
 * Returns random ints below max from one shared Random seeded with the current second, and reseeds
 * it once seed_space or more seconds have passed since the last seed.
 */
package brinorix.frame.util;

import java.util.Random;

public class RandomUtil {

	private static Random random=null;
	private static long seed_time=0;
	public static int seed_space=2;
	
	public static int next(int max){
		long seed=System.currentTimeMillis()/1000;
		if(random==null){
			seed_time=seed;
			random=new Random(seed);
		}else if(Math.abs(seed-seed_time)>=seed_space){
			seed_time=seed;
			random.setSeed(seed);
		}
		return random.nextInt(max);
	}
}
