/*
 * Fixed-capacity pool of reusable instances, kept as a stack in an array. acquire takes the most
 * recently released instance, or null when the pool is empty. release and releaseAll add instances
 * until the array is full.
 */
package unnamed;

final class ObjectPool {

	static class SimplePool<T> implements Pool<T> {

		private final Object[] pool; // 实例池
		private int poolSize; // 实例当前大小

		SimplePool(int maxPoolSize) {
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException("The max pool size must be > 0");
			}
			pool = new Object[maxPoolSize];
		}

		@SuppressWarnings("unchecked")
		@Override
		public T acquire() {
			if (poolSize > 0) {
				final int lastPooledIndex = poolSize - 1;
				T instance = (T) pool[lastPooledIndex];
				pool[lastPooledIndex] = null;
				poolSize--;
				return instance;
			}
			return null;
		}

		@Override
		public boolean release(T instance) {
			// Example: with capacity 2, releasing a, b, c returns true, true, false, and the next
			// acquire gives b.
			if (poolSize < pool.length) {
				pool[poolSize] = instance;
				poolSize++;
				return true;
			}
			return false;
		}

		@Override
		public void releaseAll(T[] list, int size) {
			// Size is clamped to the array length; items beyond the free capacity are dropped
			// without any signal.
			if (size > list.length) {
				size = list.length;
			}
			for (int i = 0; i < size; i++) {
				final T instance = list[i];
				if (poolSize < pool.length) {
					pool[poolSize] = instance;
					poolSize++;
				}
			}
		}
	}

	interface Pool<T> {

		T acquire();

		boolean release(T instance);

		void releaseAll(T[] list, int size);
	}
}
